// Stand-in for a renamed SDK logger, which cannot be had here: the SDK is not served.
package logging

object Log {
    @JvmStatic
    fun error(tag: String, message: String) {
        android.util.Log.e(tag, message)
    }
}
