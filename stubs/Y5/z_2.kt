// Stand-in for kotlinx.coroutines' CoroutineDispatcher, which cannot be had here: kotlinx-coroutines is not on the class path.
package Y5

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

abstract class z_2 : AbstractCoroutineContextElement(z_2) {
    companion object Key : CoroutineContext.Key<z_2>

    open fun P(context: CoroutineContext): Boolean = true

    abstract fun v(context: CoroutineContext, block: Runnable)
}
