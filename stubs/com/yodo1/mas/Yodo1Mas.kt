// Stand-in for the Yodo1 MAS ad SDK, which is not served: init completes, no interstitial is ever filled.
package com.yodo1.mas

import android.app.Activity

class Yodo1Mas private constructor() {
    interface InitListener {
        fun onInitComplete(success: Boolean)
    }

    interface InterstitialListener {
        fun onAdClosed()

        fun onAdNotShown(error: String)
    }

    private var interstitialListener: InterstitialListener? = null

    /**
     * Reports success at once, ignoring arguments; Yodo1 MAS initializes with the key first.
     */
    fun init(activity: Activity, appKey: String, listener: InitListener) {
        listener.onInitComplete(true)
    }

    fun setInterstitialListener(listener: InterstitialListener) {
        interstitialListener = listener
    }

    fun showInterstitialAd(activity: Activity) {
        interstitialListener?.onAdNotShown("no fill")
    }

    companion object {
        private val instance = Yodo1Mas()

        fun getInstance() = instance
    }
}
