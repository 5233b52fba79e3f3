/*
 * Connects an ad object from the Vungle SDK to the mediation AdViewAgent lifecycle. requestAd
 * builds that object with this class as its listener and loads it from the bid markup. onAdLoaded
 * then wraps it in a VungleNativeView on a posted task and reports success, and disposeAd tears
 * the view down. The bannerAd field ties load callbacks to the current request: once disposeAd
 * clears it, a late onAdLoaded is ignored.
 */
package com.velvovik.adapters.vungle

import android.view.View

import com.velvovik.mediation.AdViewAgent
import com.velvovik.sdk.base.TaskHandler
import com.vungle.ads.g0_2
import com.vungle.ads.j0_2
import com.vungle.ads.j1_2
import com.vungle.ads.z_2

import support.VungleErrors

internal class VungleBannerAd(
    slotId: String,
    private val adMarkup: String
) : AdViewAgent(slotId), j0_2 {

    private var adView: View? = null
    private var bidAd: VungleNativeView? = null
    private var bannerAd: g0_2? = null

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(bidAd)
        bidAd = null
        bannerAd = null
        adView = null
    }

    override fun getView() = adView

    /**
     * This is true only after the posted task in onAdLoaded has built the view, not as soon as the
     * load callback arrives.
     */
    override fun isAdCached() = super.isAdCached() && bidAd != null

    override fun onAdClicked(baseAd: z_2) {
        onAdClicked()
    }

    override fun onAdEnd(baseAd: z_2) {}

    override fun onAdFailedToLoad(baseAd: z_2, adError: j1_2) {
        VungleErrors.reportError(this, adError)
    }

    override fun onAdFailedToPlay(baseAd: z_2, adError: j1_2) {
        // Play failures take the same error-reporting path as load failures.
        onAdFailedToLoad(baseAd, adError)
    }

    override fun onAdImpression(baseAd: z_2) {
        onAdRevenuePaid()
    }

    override fun onAdLeftApplication(baseAd: z_2) {}

    override fun onAdLoaded(baseAd: z_2) {
        if (bannerAd != baseAd) return

        // The creative id is recorded before the task runs, so it stays set even if the task later
        // returns early.
        setCreativeIdentifier(baseAd.creativeId)
        TaskHandler.post(10) {
            // disposeAd may have run before the task did.
            if (bannerAd != baseAd) return@post
            val view = VungleNativeView(findActivity(), baseAd)
            bidAd = view
            adView = view
            onAdLoaded()
        }
    }

    override fun onAdStart(baseAd: z_2) {}

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        // Only VungleNativeView targets are destroyed here; any other target gets just the base
        // handling.
        if (target is VungleNativeView) {
            target.destroy()
        }
    }

    override fun requestAd() {
        bannerAd = g0_2(findActivity(), placementId).apply {
            setAdListener(this@VungleBannerAd)
            setAdOptionsPosition(1)
            load(adMarkup)
        }
    }
}
