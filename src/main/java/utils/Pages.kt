/*
 * Two compile-time constants: the start page's address and the asset file name of the script that
 * runs against it.
 */
package utils

/**
 * The image-search page and the script that drives it (assets/js).
 */
object Pages {
    const val homePage = "https://yandex.ru/images"

    /** Opens the page's file chooser, or hands the tags of the uploaded image to JSI.startSearch. */
    const val checkScript = "checkPage.js"
}
