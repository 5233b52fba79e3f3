// Stand-in for a Chartboost SDK internal, which cannot be had here: the Chartboost SDK is not served.
package com.chartboost.sdk.impl

import android.view.View

open class o5 {
    companion object {
        @JvmStatic
        fun a(target: o5, view: View) {
        }
    }
}
