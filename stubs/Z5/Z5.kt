// Stand-in for kotlinx-coroutines-android's HandlerContext, which cannot be had here: kotlinx-coroutines-android is not on the class path.
package Z5

import android.os.Handler
import android.os.Looper
import kotlin.coroutines.CoroutineContext

class d_2(@JvmField val handler: Handler, private val invokeImmediately: Boolean = false) : Y5.z_2() {
    override fun P(context: CoroutineContext): Boolean =
        !invokeImmediately || Looper.myLooper() != handler.looper

    override fun v(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }
}
