// Stand-in for DivKit's error-panel ErrorModel, which cannot be had here: renamed DivKit internal.
package app.dispatch

class ErrorModel(initial: ErrorViewState) {
    val errors = ArrayList<Throwable>()
    val warnings = ArrayList<Throwable>()
    val observers = ArrayList<(ErrorViewState) -> Unit>()

    var viewState: ErrorViewState = initial
        private set

    fun updateViewState(state: ErrorViewState) {
        viewState = state
        observers.forEach { it(state) }
    }
}
