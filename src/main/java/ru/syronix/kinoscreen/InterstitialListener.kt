/*
 * Resumes the search flow after an interstitial ad, whether closed or not shown; nothing happens
 * while MainActivity.resultCallback is null.
 */
package ru.syronix.kinoscreen

import com.yodo1.mas.Yodo1Mas

/**
 * After the interstitial, shown or not, the search result goes on to its screen.
 */
class InterstitialListener : Yodo1Mas.InterstitialListener {
    override fun onAdClosed() {
        MainActivity.resultCallback?.onSearchComplete()
    }

    override fun onAdNotShown(error: String) {
        MainActivity.resultCallback?.onSearchComplete()
    }
}
