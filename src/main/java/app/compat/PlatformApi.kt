/*
 * Each method makes one Android framework call and returns its result unchanged, so callers reach
 * these platform members through a single stateless object. Calls may come in any order. The icon
 * getters accept Any and cast it to Icon, so passing any other type throws ClassCastException.
 */
package app.compat

import android.app.Application
import android.app.job.JobParameters
import android.content.Context
import android.graphics.drawable.Icon
import android.icu.text.DecimalFormatSymbols
import android.net.Network
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.PrecomputedText
import android.view.DisplayCutout
import android.view.ViewConfiguration
import android.widget.TextView
import java.util.concurrent.Executor
import tasks.DelayedRunnable

object PlatformApi {
    
    /**
     * Both handler factories call Handler.createAsync, so messages posted through the returned
     * handler are not held back by synchronization barriers on the looper's queue.
     */
    fun createAsyncHandler(looper: Looper): Handler {
        return Handler.createAsync(looper)
    }
    
    fun createAsyncHandlerCompat(looper: Looper): Handler {
        return Handler.createAsync(looper)
    }
    
    fun getDigitStrings(decimalFormatSymbols: DecimalFormatSymbols): Array<String> {
        return decimalFormatSymbols.digitStrings
    }
    
    /**
     * The framework resource-id and resource-package accessors reject icons that are not resource
     * icons, so check getIconType first.
     */
    fun getIconResId(icon: Any): Int {
        return (icon as Icon).resId
    }
    
    fun getIconResPackage(icon: Any): String {
        return (icon as Icon).resPackage
    }
    
    fun getIconType(icon: Any): Int {
        return (icon as Icon).type
    }
    
    fun getIconUri(icon: Any): Uri {
        return (icon as Icon).uri
    }
    
    fun getMainExecutor(context: Context): Executor {
        return context.mainExecutor
    }
    
    /**
     * The framework can report no network for a job, so the result stays nullable.
     */
    fun getNetwork(jobParameters: JobParameters): Network? {
        return jobParameters.network
    }
    
    /**
     * A static framework call that needs no Context and names the process it runs in.
     */
    fun getProcessName2(): String {
        return Application.getProcessName()
    }
    
    fun getSafeInsetBottom(displayCutout: DisplayCutout): Int {
        return displayCutout.safeInsetBottom
    }
    
    fun getSafeInsetLeft(displayCutout: DisplayCutout): Int {
        return displayCutout.safeInsetLeft
    }
    
    fun getSafeInsetRight(displayCutout: DisplayCutout): Int {
        return displayCutout.safeInsetRight
    }
    
    fun getSafeInsetTop(displayCutout: DisplayCutout): Int {
        return displayCutout.safeInsetTop
    }
    
    fun getScaledHoverSlop(viewConfiguration: ViewConfiguration): Int {
        return viewConfiguration.scaledHoverSlop
    }
    
    fun getTextMetricsParams(textView: TextView): PrecomputedText.Params {
        return textView.textMetricsParams
    }
    
    /**
     * A non-null token lets every callback posted with it be cancelled together through
     * removeCallbacksAndMessages(token). The result is false when the message could not be
     * enqueued, such as when the looper is quitting.
     */
    fun postDelayedWithToken(handler: Handler, runnable: DelayedRunnable, token: Map<*, *>?, delayMillis: Long): Boolean {
        return handler.postDelayed(runnable, token, delayMillis)
    }
    
    /**
     * The height is in pixels and sets the distance from the view's top to the first line's
     * baseline.
     */
    fun setFirstBaselineTop(textView: TextView, height: Int) {
        textView.setFirstBaselineToTopHeight(height)
    }
    
    fun shouldShowMenuShortcuts(viewConfiguration: ViewConfiguration): Boolean {
        return viewConfiguration.shouldShowMenuShortcutsWhenKeyboardPresent()
    }
}
