/*
 * Routes two MainActivity events by kind. Kind 0 handles a connection change given as a Boolean,
 * and any other kind handles Back and ignores its value. A connection change always hides the
 * display controller and shows the settings item, then toggles the chooser against the
 * no-connection view and starts or stops the loading spin.
 */
package app.ui.callbacks

import android.view.View
import kotlin.jvm.internal.Lambda
import ru.syronix.kinoscreen.R
import ru.syronix.kinoscreen.ui.activities.MainActivity
import utils.ActivityUtils

internal class MainActivityLambda(private val activity: MainActivity, private val kind: Int) : Lambda<Unit>(1), (Any?) -> Unit {
    override fun invoke(value: Any?) {
        if (kind == 0) { // connection state changed
            // Anything but a Boolean, null included, fails this cast and throws.
            val enabled = value as Boolean
            activity.searchEnabled = enabled
            val displayController = activity.displayController
            displayController.setVisible(false)
            val owner = displayController.owner as MainActivity
            owner.settingsMenuItem?.isVisible = true
            owner.binding.lvChooser.visibility = if (enabled) View.VISIBLE else View.GONE
            displayController.chooserHidden = false
            activity.binding.lvNoConnection.visibility = if (enabled) View.GONE else View.VISIBLE
            val loadingIcon = activity.binding.loadingIcon
            if (enabled) {
                activity.movieSearch.openImages()
                loadingIcon.clearAnimation()
            } else {
                if (activity.movieSearch.isLoading) {
                    activity.refreshSearch(false)
                }
                loadingIcon.startAnimation(
                    ActivityUtils.loadAnimation(R.anim.rotate_center, activity)
                )
            }
        } else { // onBackPressedCallback
            // While a search is loading, Back goes to refreshSearch(true); only when idle does
            // Back finish the activity.
            if (activity.movieSearch.isLoading) {
                activity.refreshSearch(true)
            } else {
                activity.finish()
            }
        }
    }

}
