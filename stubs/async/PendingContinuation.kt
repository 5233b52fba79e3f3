// Stand-in for a renamed kotlinx.coroutines continuation, which cannot be had here: kotlinx.coroutines is not on the class path.
package async

class PendingContinuation(private val onResume: (Result<Any?>) -> Unit) {
    fun resumeWith(result: Result<Any?>) = onResume(result)
}
