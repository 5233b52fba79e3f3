// Stand-in for an InMobi SDK internal, which cannot be had here: the InMobi SDK is not served.
package com.inmobi.media

import android.view.View

open class k2_2 {
    companion object {
        @JvmStatic
        fun a(target: k2_2, view: View) {
        }
    }
}
