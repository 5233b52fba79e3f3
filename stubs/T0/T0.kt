// Stand-in for WorkManager's SystemForegroundDispatcher, which cannot be had here: WorkManager is not on the class path.
package T0

class c_2(
    @JvmField val c: WorkManager,
    @JvmField val d: Any,
    @JvmField val k: Q0.p_2.Tracker,
) : Q0.p_2.Listener {
    @JvmField val f = Any()
    @JvmField val i: MutableMap<Pair<String, Int>, U0.o_2> = LinkedHashMap()
    @JvmField val j: MutableMap<Pair<String, Int>, kotlinx.coroutines.Job> = LinkedHashMap()
    val constraintsMet: MutableMap<String, Boolean> = LinkedHashMap()

    override fun onConstraintsStateChanged(spec: U0.o_2, met: Boolean) {
        synchronized(f) { constraintsMet[spec.a_5] = met }
    }

    class WorkManager(@JvmField val f: Processor)

    class Processor {
        @JvmField val k = Any()
        val running: MutableMap<String, WorkerWrapper> = HashMap()

        fun c(workSpecId: String): WorkerWrapper? = running[workSpecId]
    }

    class WorkerWrapper(@JvmField val a_5: U0.o_2)
}
