// Stand-in for kotlinx.coroutines' Job key (renamed), which cannot be had here: kotlinx.coroutines is not on this build's class path.
package Y5

import kotlin.coroutines.CoroutineContext

object f0_2 {
    @JvmField
    val b = object : CoroutineContext.Key<g0_2> {}
}
