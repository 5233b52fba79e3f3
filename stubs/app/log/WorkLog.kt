// Stand-in for WorkManager's Logger (renamed internal), which cannot be had here: work-runtime is not on the class path.
package app.log

import android.util.Log

class WorkLog {
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    companion object {
        private val logger = WorkLog()

        @JvmStatic
        fun get(): WorkLog = logger
    }
}
