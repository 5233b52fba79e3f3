// Stand-in for WorkManager's Processor, WorkerWrapper, StartStopToken and WorkManagerImpl (renamed internals), and CAS's Mintegral error mapper, which cannot be had here: work-runtime and the CAS SDK are not on the class path.
package app.work

import app.util.WorkId
import com.velvovik.adapters.exchange.rendering.sdk.b_2

object ErrorMapper {
    private const val INTERNAL_ERROR = 0
    private const val NO_CONNECTION = 2
    private const val NO_FILL = 3
    private const val TIMEOUT = 4

    @JvmStatic
    fun map(error: String?): Pair<Int, String> {
        val text = error.orEmpty()
        val code = when {
            text.contains("no ads", true) || text.contains("EXCEPTION_RETURN_EMPTY", true) -> NO_FILL
            text.contains("timeout", true) -> TIMEOUT
            text.contains("network", true) -> NO_CONNECTION
            else -> INTERNAL_ERROR
        }
        return code to text.ifEmpty { "Unknown error" }
    }
}

interface WorkController {
    fun cancelWorkById(id: String)
}

class WorkToken(val id: WorkId)

class WorkRunner(val workSpec: Spec) {
    data class Spec(val id: String, val generation: Int = 0)
}

class WorkProcessor {
    fun interface ExecutionListener {
        fun onExecuted(id: WorkId, needsReschedule: Boolean)
    }

    val lock = Any()
    val listeners = ArrayList<ExecutionListener>()
    private val runners = HashMap<String, WorkRunner>()
    private val extras = HashMap<String, b_2?>()

    fun getRunner(id: String): WorkRunner? = runners[id]

    fun removeRunner(id: String): WorkRunner? {
        extras.remove(id)
        return runners.remove(id)
    }

    fun startWork(token: WorkToken, runtimeExtras: b_2?): Boolean = synchronized(lock) {
        val id = token.id
        if (runners.containsKey(id.id)) return false
        runners[id.id] = WorkRunner(WorkRunner.Spec(id.id, id.generation))
        extras[id.id] = runtimeExtras
        true
    }

    companion object {
        const val TAG = "WM-Processor"
    }
}
