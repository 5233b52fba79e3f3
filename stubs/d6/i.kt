// Stand-in for kotlinx.coroutines' LimitedDispatcher, which kotlinx.coroutines keeps internal: Q() is its worker's next-task lookup.
package d6

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

class i(
    @JvmField val c: CoroutineDispatcher,
    private val parallelism: Int,
    private val worker: (i, Runnable) -> Runnable,
) : CoroutineDispatcher() {
    private val queue = ArrayDeque<Runnable>()
    private var running = 0

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        val first = synchronized(queue) {
            queue.addLast(block)
            if (running < parallelism) {
                running++
                queue.removeFirst()
            } else null
        }
        if (first != null) c.dispatch(this, worker(this, first))
    }

    fun Q(): Runnable? = synchronized(queue) {
        queue.removeFirstOrNull() ?: run {
            running--
            null
        }
    }
}
