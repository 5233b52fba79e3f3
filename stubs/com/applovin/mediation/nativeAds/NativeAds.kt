// Stand-in for AppLovin's MaxNativeAd and MaxNativeAdView, which cannot be had here: the AppLovin SDK is not served.
package com.applovin.mediation.nativeAds

import android.view.View

open class MaxNativeAd

open class MaxNativeAdView {
    companion object {
        @JvmStatic
        fun b(ad: MaxNativeAd, view: View) {
        }
    }
}
