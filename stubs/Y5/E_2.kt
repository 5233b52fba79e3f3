// Stand-in for kotlinx.coroutines' handleCoroutineException, which cannot be had here: kotlinx-coroutines is not on the class path.
package Y5

import kotlin.coroutines.CoroutineContext

object E_2 {
    @JvmStatic
    fun r(context: CoroutineContext, e: Throwable) {
        val thread = Thread.currentThread()
        thread.uncaughtExceptionHandler?.uncaughtException(thread, e)
    }
}
