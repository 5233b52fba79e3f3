// Stand-in for InMobi's task handle and result (renamed InMobi internals), which cannot be had here: the InMobi SDK is not served.
package app.async

class TaskResult(val value: Any?)

class TaskHandle {
    var result: TaskResult? = null
        private set

    val isDone: Boolean get() = result != null

    fun complete(result: TaskResult) {
        this.result = result
    }
}
