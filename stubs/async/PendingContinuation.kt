// Stand-in for a renamed kotlinx.coroutines continuation: its caller, FunctionDispatcher, names this renamed class, not a public kotlinx.coroutines type.
package async

class PendingContinuation(private val onResume: (Result<Any?>) -> Unit) {
    fun resumeWith(result: Result<Any?>) = onResume(result)
}
