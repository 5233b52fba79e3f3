// Stand-in for DivKit's ErrorCollector, which cannot be had here: renamed DivKit internal.
package app.dispatch

class ErrorCollector {
    val errors = ArrayList<Throwable>()
    val warnings = ArrayList<Throwable>()
    val observers = ArrayList<(List<Throwable>, List<Throwable>) -> Unit>()

    fun collect(e: Throwable) {
        errors.add(e)
        observers.forEach { it(errors, warnings) }
    }
}
