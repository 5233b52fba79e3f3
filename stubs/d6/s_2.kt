// Stand-in for kotlinx.coroutines' ScopeCoroutine (renamed), which kotlinx.coroutines keeps internal: a real Job (a coroutine) that knows its parent job.
package d6

import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job

@OptIn(InternalCoroutinesApi::class)
abstract class s_2 : AbstractCoroutine<Unit>(EmptyCoroutineContext, false, true) {
    abstract override val parent: Job?
}
