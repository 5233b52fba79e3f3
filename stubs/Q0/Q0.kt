// Stand-in for WorkManager's constraints tracker listen(), which cannot be had here: WorkManager is not on the class path.
package Q0

import kotlinx.coroutines.Job

object p_2 {
    @JvmStatic
    fun a(tracker: Tracker, spec: U0.o_2, dispatcher: kotlinx.coroutines.CoroutineDispatcher, listener: Listener): Job {
        val job = Job()
        // Reports only once; WorkManager's listen reports again at each state change.
        dispatcher.dispatch(dispatcher, Runnable {
            if (!job.isCancelled) listener.onConstraintsStateChanged(spec, tracker.areAllConstraintsMet(spec))
        })
        return job
    }

    fun interface Tracker {
        fun areAllConstraintsMet(spec: U0.o_2): Boolean
    }

    fun interface Listener {
        fun onConstraintsStateChanged(spec: U0.o_2, met: Boolean)
    }
}
