// Stand-in for an InMobi SDK internal, which cannot be had here: the InMobi SDK is not served.
package com.inmobi.media

import android.view.View

open class O6_2 {
    companion object {
        @JvmStatic
        fun a(target: O6_2, view: View) {
        }
    }
}
