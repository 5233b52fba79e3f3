// Stand-in for an InMobi message internal, which cannot be had here: the InMobi SDK is not served.
package com.inmobi.media

import android.os.Handler

class b2_2 {
    companion object {
        @JvmStatic
        fun a(target: V1_2, message: b2_2, handler: Handler) {
            handler.post { target.received.add(message) }
        }
    }
}
