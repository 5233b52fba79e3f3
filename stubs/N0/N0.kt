// Stand-in for WorkManager's DelayedWorkTracker, which cannot be had here: WorkManager is not on the class path.
package N0

class a_2(@JvmField val a: Scheduler) {
    fun interface Scheduler {
        fun e(vararg specs: U0.o_2)
    }

    companion object {
        @JvmField val e = "WM-DelayedWorkTracker"
    }
}
