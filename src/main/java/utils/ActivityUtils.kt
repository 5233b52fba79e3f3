/*
 * Shared screen helpers: a long toast from a string resource, an animation loaded from a resource,
 * a back-press hook and a plain start of another activity by its class. The two fields sit on a
 * process-wide object, so every screen reads and sets the same connection state.
 */
package utils

import android.app.Activity
import android.content.Intent
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher

/**
 * Helpers of the new screens, and the connection state they share.
 */
object ActivityUtils {
    var isOnline = false

    /** The connection watch that the main screen starts 1 s after creation. */
    var networkCallback: Runnable? = null

    fun showMessage(message: Int, activity: Activity) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    fun loadAnimation(animation: Int, activity: Activity): Animation =
        AnimationUtils.loadAnimation(activity, animation)

    /** Back presses go to onBack instead of the default handling. */
    fun addBackCallback(dispatcher: OnBackPressedDispatcher, onBack: (Any?) -> Unit) {
        // The callback is enabled from the start and is never removed here, so it keeps taking
        // back presses for as long as the dispatcher's owner lives; onBack always receives null.
        dispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBack(null)
            }
        })
    }

    fun openActivity(activity: Activity, type: Class<*>) {
        activity.startActivity(Intent(activity, type))
    }
}
