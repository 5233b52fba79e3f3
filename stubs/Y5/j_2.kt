// Stand-in for kotlinx.coroutines' CancellableContinuation, which cannot be had here: kotlinx-coroutines is not on the class path.
package Y5

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class j_2(private val delegate: Continuation<Any?>) {
    fun v(dispatcher: z_2, value: Any?) {
        delegate.resume(value)
    }
}
