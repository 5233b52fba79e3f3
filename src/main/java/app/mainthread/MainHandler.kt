/*
 * Holds one handler bound to the main looper, created when the object is first used, so runnables
 * can be posted to or removed from the main thread.
 */
package app.mainthread

import android.os.Handler
import android.os.Looper

object MainHandler {
    val mainLooper: Looper = Looper.getMainLooper()
    val mainHandler = Handler(mainLooper)
    
    fun removeMainCallbacks(runnable: Runnable) {
        mainHandler.removeCallbacks(runnable)
    }
    
    fun postMainDelayed(runnable: Runnable, delayMillis: Long) {
        mainHandler.postDelayed(runnable, delayMillis)
    }
}
