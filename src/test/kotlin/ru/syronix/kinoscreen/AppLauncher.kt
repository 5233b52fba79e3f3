/*
 * Builds an intent from system properties and starts that activity against a local TmdbServer. It
 * then reports each WebView's last page as finished and runs two seconds of main-looper time.
 * Finally it prints the visible view tree and can save a PNG. The window is made visible so views
 * get laid out and shown, which both the printout and the screenshot need; pagesLoaded and print
 * both walk the decor view depth first.
 */
package ru.syronix.kinoscreen

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import org.json.JSONArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import tmdb.TmdbServer
import utils.Tmdb
import java.io.File
import java.time.Duration

/**
 * Not a test: README's start command. Starts an activity of the manifest in Robolectric (-Dactivity,
 * default the launcher activity) with the intent extras of -Dextras ("key=value;..."; true/false and
 * numbers with a dot are typed, a JSON array is a string list), prints its visible views and, with -Dscreenshot=file.png, saves
 * a picture of it. The TMDB stand-in serves the film lookups. The host's WebViews run no page: each
 * is told that the page it was last given has finished loading.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        // Without -Dactivity, the first MAIN/LAUNCHER activity of this package is used.
        val name = System.getProperty("activity") ?: app.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0
        ).firstOrNull()?.activityInfo?.name ?: error("The manifest has no launcher activity: name one with -Dactivity")
        val intent = Intent().setClassName(app, name)
        // Entries without '=' are dropped, so an empty property adds nothing. The split stops at
        // the first '=', so "q=a=b" gives key q and value "a=b".
        System.getProperty("extras").orEmpty().split(';').filter { it.contains('=') }.forEach {
            val (key, value) = it.split('=', limit = 2)
            when {
                // Each element is turned into text, so [1,"x"] gives the list "1", "x".
                value.startsWith("[") -> JSONArray(value).let { array ->
                    intent.putStringArrayListExtra(key, ArrayList((0 until array.length()).map { array.get(it).toString() }))
                }
                value == "true" || value == "false" -> intent.putExtra(key, value.toBoolean())
                // Only numbers written with a dot become Double: "2.5" is a Double, while "3" and
                // "1e5" stay strings.
                value.toDoubleOrNull() != null && value.contains('.') -> intent.putExtra(key, value.toDouble())
                else -> intent.putExtra(key, value)
            }
        }
        val server = TmdbServer()
        // Set before the activity is built, so its lookups go to this server.
        Tmdb.baseUrl = server.start()
        // Picasso.get() takes its context from this provider.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(name) as Class<Activity>
        // visible() attaches the window so views get a size and isShown is true. With zero width
        // or height, createBitmap below would throw.
        val activity = Robolectric.buildActivity(type, intent).setup().visible().get()
        // Called before idling, so work that onPageFinished posts runs within the two seconds.
        pagesLoaded(activity.window.decorView)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        println("== $name")
        print(activity.window.decorView, 0)
        System.getProperty("screenshot")?.let { path ->
            val root = activity.window.decorView
            // The class-level NATIVE graphics mode makes draw put real pixels into this bitmap.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== screenshot: $path")
        }
        server.stop()
    }

    private fun pagesLoaded(view: View) {
        // Views without a client are skipped. The URL passed is whatever was last loaded, and it
        // can be null.
        if (view is WebView) shadowOf(view).webViewClient?.onPageFinished(view, shadowOf(view).lastLoadedUrl)
        if (view is ViewGroup) for (i in 0 until view.childCount) pagesLoaded(view.getChildAt(i))
    }

    private fun print(view: View, depth: Int) {
        // isShown is false for everything under a hidden view, so returning here prunes the whole
        // subtree.
        if (!view.isShown) return
        // An id that is not a resource prints as "#" plus the number, and a view without an id
        // prints "-".
        val id = if (view.id > 0) {
            runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("#" + view.id)
        } else "-"
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        // Two spaces per level: a TextView with id title at depth 2 prints as `    title TextView
        // "Hello"`.
        println("  ".repeat(depth) + id + " " + view.javaClass.simpleName + text)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
        }
    }
}
