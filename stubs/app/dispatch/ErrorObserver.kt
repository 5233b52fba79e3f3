// Stand-in for DivKit's ErrorObserver (renamed), which cannot be had here: DivKit is not served.
package app.dispatch

fun interface ErrorObserver {
    fun invoke(errors: List<Throwable>, warnings: List<Throwable>)
}
