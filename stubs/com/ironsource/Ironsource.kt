// Stand-in for IronSource SDK internals (impression dispatch, native ad adapter listener, full-screen show), which cannot be had here: the IronSource SDK is not served.
package com.ironsource

import android.app.Activity
import com.ironsource.mediationsdk.ads.nativead.AdapterNativeAdData
import com.ironsource.mediationsdk.adunit.adapter.internal.nativead.AdapterNativeAdViewBinder
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener

class a5_2 {
    companion object {
        @JvmStatic
        fun b(dispatcher: a5_2, listener: ImpressionDataListener, data: ImpressionData) {
            listener.onImpressionSuccess(data)
        }
    }
}

class an {
    var nativeAdData: AdapterNativeAdData? = null
    var viewBinder: AdapterNativeAdViewBinder? = null

    companion object {
        @JvmStatic
        fun P(listener: an, data: AdapterNativeAdData, binder: AdapterNativeAdViewBinder) {
            listener.nativeAdData = data
            listener.viewBinder = binder
        }
    }
}

class cl {
    val showErrors = ArrayList<String>()

    companion object {
        @JvmStatic
        fun y(manager: cl, activity: Activity, placement: String) {
            manager.showErrors.add("No ads to show for placement $placement")
        }
    }
}
