// Stand-in for the Digital Turbine logger, which cannot be had here: ad SDK not served.
package t1

import android.util.Log

object a_2 {
    @JvmStatic
    fun b(format: String, vararg args: Any?) {
        Log.d("OneDT", String.format(format, *args))
    }
}
