// Stand-in for DivKit's error panel view (ErrorView, renamed), which cannot be had here: DivKit is not served.
package app.dispatch

import android.view.ViewGroup

class ErrorView(val root: ViewGroup, val stateHolder: StateHolder = StateHolder()) {
    var counterContainer: ViewGroup? = null
    var detailsView: ErrorDetailsView? = null
    var currentState: ErrorViewState? = null
}
