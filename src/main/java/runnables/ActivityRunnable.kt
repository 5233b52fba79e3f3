/*
 * Runs one of two deferred actions chosen by kind, on a target whose type the kind implies.
 */
package runnables

import ru.syronix.kinoscreen.ui.activities.MainActivity
import utils.ActivityUtils

/**
 * Kind 7 crops the image shared with the main screen; kind 4 tells the connection listener the
 * current state.
 */
class ActivityRunnable(private val target: Any, private val kind: Int) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Every kind other than 7 treats target as a listener and passes it the current online
        // state.
        if (kind == 7) {
            val activity = target as MainActivity
            activity.startCrop(activity.sharedImageUri)
        } else {
            (target as (Any?) -> Unit).invoke(ActivityUtils.isOnline)
        }
    }
}
