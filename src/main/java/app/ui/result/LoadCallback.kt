/*
 * Bridges the poster fetch back into the dispatch code.
 */
package app.ui.result

import app.dispatch.DispatchLambda

/**
 * The callback of the poster check (AppUtils.loadText on the poster url): when the fetch is done,
 * DispatchLambda of the same variant (3) records the poster url's availability on the adapter and
 * posts the poster load. The fetched text itself is not needed.
 */
class LoadCallback(val loader: DivStateUpdater, val variant: Int) : (String) -> Unit {
    override fun invoke(text: String) {
        // A fresh DispatchLambda is built on each call, and the url is read from the loader at
        // call time, not when this callback was made.
        DispatchLambda(loader, variant).invoke(text, loader.posterKey)
    }
}
