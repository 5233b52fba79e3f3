// Stand-in for an InMobi native renderer internal, which cannot be had here: the InMobi SDK is not served.
package com.inmobi.media

import android.view.ViewGroup

class N7 {
    var asset: T7? = null
    var container: ViewGroup? = null

    companion object {
        @JvmStatic
        fun a(renderer: N7, asset: T7, container: ViewGroup) {
            renderer.asset = asset
            renderer.container = container
        }
    }
}
