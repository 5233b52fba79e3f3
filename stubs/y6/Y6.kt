// Stand-in for CAS.AI statics (logging, the current manager, WorkManager's generational id), which cannot be had here: CAS SDK and WorkManager not served.
package y6

import android.util.Log

object l_2 {
    @JvmField var d: j1.f_2? = null

    @JvmStatic
    fun u0(level: Int, tag: String, message: String) {
        Log.println(level, tag, message)
    }
}

object d_2 {
    @JvmStatic
    fun W(error: Throwable, message: String, cause: Throwable) {
        Log.e("CAS.AI", message + error, cause)
    }

    @JvmStatic
    fun q(spec: U0.o_2): Pair<String, Int> = Pair(spec.a_5, spec.generation)
}
