// Stand-in for a renamed job completion callback, which cannot be had here: the library is not served.
package jobs

fun interface CompletionListener {
    fun onCompleted()
}
