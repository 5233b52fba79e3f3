// Stand-in for kotlinx.coroutines' SafeCollector (renamed), which kotlinx.coroutines keeps internal: m is the context the collector was started in.
package c6

import kotlin.coroutines.CoroutineContext

class z_2(@JvmField val m: CoroutineContext)
