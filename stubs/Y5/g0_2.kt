// Stand-in for kotlinx.coroutines' Job (renamed), which cannot be had here: kotlinx.coroutines is not on this build's class path.
package Y5

import kotlin.coroutines.CoroutineContext

interface g0_2 : CoroutineContext.Element
