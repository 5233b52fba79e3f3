// Stand-in for an InMobi request queue internal, which cannot be had here: the InMobi SDK is not served.
package com.inmobi.media

import android.content.Context

class w5_2 {
    val requests = ArrayList<ya>()
    var context: Context? = null

    companion object {
        @JvmStatic
        fun a(queue: w5_2, request: ya, context: Context) {
            queue.context = context.applicationContext
            queue.requests.add(request)
        }
    }
}
