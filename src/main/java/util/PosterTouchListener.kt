/*
 * Consumes the tap that closes the full-screen poster and lets every other touch pass.
 */
package util

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import ru.syronix.kinoscreen.ResultActivity

/**
 * A touch anywhere on the old result screen closes the full-screen poster when it is open.
 */
open class PosterTouchListener(private val activity: ResultActivity) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Only the down event of a gesture counts, and only while the preview is visible; false
        // lets the view handle the touch normally.
        if (event.action != MotionEvent.ACTION_DOWN || activity.flPosterPreview.visibility != View.VISIBLE) {
            return false
        }
        activity.animatePoster(false)
        // True consumes the touch, so it does not also reach the views beneath.
        return true
    }
}
