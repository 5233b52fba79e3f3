// Stand-in for an InMobi SDK internal, which cannot be had here: the InMobi SDK is not served.
package com.inmobi.media

import android.view.View

open class o8 {
    companion object {
        @JvmStatic
        fun a(target: o8, view: View) {
        }
    }
}
