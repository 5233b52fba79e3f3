// Stand-in for the CAS.AI main-thread task poster, which cannot be had here: CAS SDK not served.
package com.velvovik.sdk.base

import android.os.Handler
import android.os.Looper

object a_2 {
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun b(delayMillis: Int, task: Runnable) {
        handler.postDelayed(task, delayMillis.toLong())
    }
}
