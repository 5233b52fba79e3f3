// Stand-in for kotlinx.coroutines' LimitedDispatcher, which cannot be had here: kotlinx-coroutines is not on the class path.
package d6

import kotlin.coroutines.CoroutineContext

class i(
    @JvmField val c: Y5.z_2,
    private val parallelism: Int,
    private val worker: (i, Runnable) -> Runnable,
) : Y5.z_2() {
    private val queue = ArrayDeque<Runnable>()
    private var running = 0

    override fun v(context: CoroutineContext, block: Runnable) {
        val first = synchronized(queue) {
            queue.addLast(block)
            if (running < parallelism) {
                running++
                queue.removeFirst()
            } else null
        }
        if (first != null) c.v(this, worker(this, first))
    }

    fun Q(): Runnable? = synchronized(queue) {
        queue.removeFirstOrNull() ?: run {
            running--
            null
        }
    }
}
