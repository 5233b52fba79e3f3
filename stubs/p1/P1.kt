// Stand-in for the Digital Turbine error reporter and its error codes, which cannot be had here: ad SDK not served.
package p1

import android.util.Log

object a_2 {
    @JvmStatic
    fun a(code: c_2, e: Throwable) {
        Log.e("OneDT", code.name, e)
    }
}

enum class c_2 { ONE_DT_GENERAL_ERROR }
