// Stand-in for WorkManager's SerialExecutorImpl, which cannot be had here: WorkManager is not on the class path.
package V0

import java.util.ArrayDeque
import java.util.concurrent.Executor

class g_2(private val executor: Executor) {
    @JvmField val c = Any()
    val tasks = ArrayDeque<Runnable>()
    var active: Runnable? = null
        private set

    fun a() {
        active = tasks.poll()
        active?.let { executor.execute(it) }
    }
}
