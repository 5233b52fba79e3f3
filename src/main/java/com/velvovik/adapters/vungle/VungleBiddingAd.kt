/*
 * Runs a real-time bid for one placement and turns the winning markup into an ad agent.
 * loadAdService checks configuration, connectivity, SDK readiness and, when the placement is known
 * locally, that it matches the requested format. It then writes an OpenRTB-style JSON body into
 * the stringer from request.beginBody, adding a Vungle bid token and a native, banner or video
 * object, and posts the body to the endpoint URL. Later, createAd picks an agent class by adType
 * and passes it the stored markup.
 */
package com.velvovik.adapters.vungle

import adsize.AdSize

import com.velvovik.adapters.mintegral.BiddingInterstitialAd
import com.velvovik.internal.bidding.BidRequest
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.AdAgent
import com.velvovik.mediation.MediationData
import com.velvovik.mediation.bidding.BiddingUnit
import com.vungle.ads.W0_2
import com.vungle.ads.internal.Q_2

import org.json.JSONException
import org.json.JSONStringer

internal class VungleBiddingAd(
    placementFormat: Int,
    data: MediationData,
    placementId: String,
    private val appId: String,
    private val publisherId: String,
    private val endpoint: String
) : BiddingUnit(placementId, placementFormat, data) {

    /**
     * Tests bit 8 of placementFormat: a format of 9 gives true, while 1 gives false.
     */
    private val isNativeAd = (placementFormat and 8) == 8

    @Throws(JSONException::class)
    override fun loadAdService(request: BidRequest) {
        // Each early check reports a single failure and returns, so at most one failure callback
        // fires per call; configuration problems use code 6, and connectivity and token problems
        // use code 2.
        if (endpoint.isEmpty()) {
            onRequestFailed("Endpoint is not configured properly", 6, -1)
            return
        }
        if (publisherId.isEmpty()) {
            onRequestFailed("PublisherId is not configured properly", 6, -1)
            return
        }
        if (!ServiceLocator.network.isConnected()) {
            onRequestFailed("Not connection", 2, -1)
            return
        }
        val sdk = W0_2
        // An uninitialised SDK is reported through onRequestNotReady rather than onRequestFailed,
        // unlike the other early exits here.
        if (!sdk.isInitialized()) {
            onRequestNotReady("Not initialized")
            return
        }
        // A null placement skips both the format check and the header-bidding check, so an unknown
        // placement id still goes on to fetch a bid token.
        val placement = Q_2.getPlacement(placementId)
        val isNative = isNativeAd
        val format = adType

        val adSize = request.adSize

        // The when yields true on a mismatch. For adType 1 it tests native first, then
        // MEDIUM_RECTANGLE, then banner: a non-native MEDIUM_RECTANGLE request against a placement
        // whose isMREC() is false fails. If the placement is null, the && short-circuits and the
        // when never runs.
        if (placement != null && when (format) {
                1 -> {
                    if (isNative) {
                        !placement.isNative()
                    } else if (adSize == AdSize.MEDIUM_RECTANGLE) {
                        !placement.isMREC()
                    } else {
                        !placement.isBanner()
                    }
                }

                2 -> !placement.isInterstitial()
                4 -> !placement.isRewardedVideo()
                else -> {
                    // This is reached only for a known placement with an adType other than 1, 2 or
                    // 4; the return leaves loadAdService from inside the condition.
                    onRequestFailed("Invalid placement format", 6, -1)
                    return
                }
            }
        ) {
            onRequestFailed("Invalid placement format", 6, -1)
            return
        }

        // Comparing against false lets a null placement pass; only a known placement with
        // headerBidding false is rejected.
        if (placement?.headerBidding == false) {
            onRequestFailed("Placement is not bidding", 6, -1)
            return
        }

        // The request context is used both for the bid token and, in the video branch, for the
        // display metrics.
        val context = request.context
        val bidToken = sdk.getBiddingToken(context)

        // Tokens shorter than 10 characters are rejected the same way as null or empty ones;
        // isNullOrEmpty also smart-casts bidToken so the length test compiles.
        if (bidToken.isNullOrEmpty() || bidToken.length < 10) {
            onRequestFailed("Bid token is empty", 2, -1)
            return
        }

        // The ext and format objects written next must land inside what beginBody and
        // writeImpression leave open; the endObject().endArray() after the format block closes
        // them.
        val stringer = request.beginBody()
        request.writeImpression(placementId, "Vungle", sdk.getSdkVersion(), stringer)
        // The bid token goes under ext.vungle.bid_token.
        stringer.key("ext")
            .`object`().key("vungle")
            .`object`().key("bid_token").value(bidToken)
            .endObject().endObject()

        // Native is chosen when either the bit-8 flag or adType 8 is set; the native request is
        // embedded as a JSON string produced by buildNativeRequest, not as a nested object.
        if (isNative || format == 8) {
            stringer.key("native").`object`()
                .key("request")
                .value(buildNativeRequest())
                .key("ver").value("1.2")
                .key("api")
                .array().value(5L).endArray()
                .key("battr")
                .array().value(5L).endArray()
                .endObject()
        } else if (format == 1) {
            stringer.key("banner").`object`()
            // The size is snapped by height to one of three fixed sizes: height 250 gives 300x250,
            // heights 90 or 100 give 728x90, and height 50 gives 320x50. With a null adSize the
            // banner object is written empty.
            if (adSize != null) {
                if (adSize.height > 249) {
                    stringer.key("w").value(300L)
                        .key("h").value(250L)
                } else if (adSize.height > 89) {
                    stringer.key("w").value(728L)
                        .key("h").value(90L)
                } else {
                    stringer.key("w").value(320L)
                        .key("h").value(50L)
                }
            }
            stringer.endObject()
            // Banner requests also carry an empty video object next to the banner object.
            stringer.key("video").`object`().endObject()
        } else {
            // Every format other than native and 1 takes this branch; w and h are the device's
            // full display size in pixels at request time.
            stringer.key("video").`object`()
            val metrics = context.resources.displayMetrics
            stringer.key("w").value(metrics.widthPixels)
                .key("h").value(metrics.heightPixels)
                .key("mimes")
                .array().value("video/mp4").endArray()
                .key("protocols")
                .array()
                .value(2L).value(5L)
                .endArray()
                .key("skip").value(1L)
                .key("skipmin").value(6L)
                .key("skipafter").value(5L)
                .key("minduration").value(0L)
                .key("maxduration").value(60L)
                .key("linearity").value(1L)
                .key("minbitrate").value(250L)
                .key("maxbitrate").value(9999L)
                .key("boxingallowed").value(1L)
                .key("playbackmethod")
                .array().value(1L).value(2L).value(3L).value(4L).endArray()
                .key("delivery")
                .array().value(2L).endArray()
                .key("pos").value(7L)
                .endObject()
        }

        // These close calls pair with what beginBody, writeImpression and writeApp open. Changing
        // their count or order produces misnested JSON, which JSONStringer rejects with a
        // JSONException, as the @Throws declares.
        stringer.endObject().endArray()
        request.writeApp(appId, publisherId, stringer)
        stringer.endObject()
        request.writeDevice(stringer)
        stringer.endObject()

        // endObject returns the same stringer, so this closes the top-level body, and toString
        // then gives the finished JSON text.
        val stringerVlue = stringer.endObject()
        // endpoint becomes the last path segment; it was already checked to be non-empty at the
        // start.
        val url = "https://rtb.ads.vungle.com/bid/t/$endpoint"
        val jsonText = stringerVlue.toString()
        sendRequest(url, jsonText)
    }

    /**
     * Maps adType to an agent. 1 gives VungleBannerAd when the native bit is set and
     * VungleBannerAgent otherwise, 4 gives VungleRewardedAgent, and 2 gives BiddingInterstitialAd.
     * Any other value ends in a throw.
     */
    private fun createAdSDK(adMarkup: String): AdAgent {
        return when (adType) {
            1 ->
                if (isNativeAd) {
                    VungleBannerAd(placementId, adMarkup)
                } else {
                    VungleBannerAgent(placementId, adMarkup)
                }

            4 -> VungleRewardedAgent(placementId, adMarkup)
            2 -> BiddingInterstitialAd(placementId, adMarkup)
            else -> throw A5.i()
        }
    }

    override fun createAd(): AdAgent {
        // The markup must be present by now; if getAdMarkup() returns null, the !! throws a
        // NullPointerException.
        return createAdSDK(getAdMarkup()!!)
    }

    /**
     * Builds the native request as a standalone JSON string: a native object with version 1.2, two
     * event trackers and eleven assets with ids 1 to 11, every one with required 0.
     */
    private fun buildNativeRequest(): String {
        // The builder is left open inside the assets array; the chain in the return statement
        // appends the eleven asset objects, then closes assets, the inner native object and the
        // outer object before toString.
        val stringer = JSONStringer()
            .`object`()
            .key("native")
            .`object`()
            .key("ver")
            .value("1.2")
            .key("context")
            .value(2L) // content
            .key("contextsubtype")
            .value(20L) // app content
            .key("plcmttype")
            .value(11L)
            .key("plcmtcnt")
            .value(1L)
            .key("aurlsupport")
            .value(0L)
            .key("privacy")
            .value(1L)
            .key("eventtrackers")
            .array()
            .`object`()
            .key("event")
            .value(1L) // impression is event 1
            .key("methods")
            .array()
            .value(1L) // image pixel track
            .value(2L) // javascript track
            .endArray()
            .endObject()
            .`object`()
            .key("event")
            .value(2L) // viewableImpressionOne is event 2
            .key("methods")
            .array()
            .value(1L) // image pixel track
            .endArray()
            .endObject()
            .endArray()
            .key("assets")
            .array()

        /*
         *           "assets": [{
         *           "id": 1,
         *           "required": 0,
         *           "title": {
         *               "len": 140
         *           }
         *       }, {
         *           "id": 2,
         *           "required": 0,
         *           "img": {
         *               "type": 1,
         *               "hmin": 50,
         *               "wmin": 50
         *           }
         *       }, {
         *           "id": 3,
         *           "required": 0,
         *           "img": {
         *               "type": 3,
         *               "hmin": 627,
         *               "wmin": 1115
         *           }
         *       }, {
         *           "id": 4,
         *           "required": 0,
         *           "data": {
         *               "type": 1,
         *               "len": 25
         *           }
         *       }, {
         *           "id": 5,
         *           "required": 0,
         *           "data": {
         *               "type": 2,
         *               "len": 140
         *           }
         *       }, {
         *           "id": 6,
         *           "required": 0,
         *           "data": {
         *               "type": 3
         *           }
         *       }, {
         *          "id": 7,
         *          "required": 0,
         *          "data": {
         *              "type": 4
         *          }
         *      }, {
         *          "id": 8,
         *          "required": 0,
         *          "data": {
         *              "type": 6
         *          }
         *       },
         *       {
         *           "id": 9,
         *           "required": 0,
         *           "data": {
         *               "type": 11,
         *               "len": 25
         *           }
         *       },
         *       {
         *           "id": 10,
         *           "required": 0,
         *           "data": {
         *               "type": 12,
         *               "len": 25
         *           }
         *       },
         *       {
         *           "id": 11,
         *           "required": 0,
         *           "video": {
         *               "mimes": [
         *                   "video/mp4"
         *               ],
         *               "minduration": 5,
         *               "maxduration": 60,
         *               "protocols": [
         *                   2,
         *                   3,
         *                   5,
         *                   6
         *               ]
         *           }
         *       }]
         *   }
         */
        return stringer.`object`()
            .key("id").value(1)
            .key("required").value(0L)
            .key("title")
            .`object`()
            .key("len").value(140L)
            .endObject()
            .endObject()
            .`object`()
            .key("id").value(2)
            .key("required").value(0L)
            .key("img")
            .`object`()
            .key("type").value(1)
            .key("hmin").value(50L)
            .key("wmin").value(50L)
            .endObject()
            .endObject()
            .`object`()
            .key("id").value(3)
            .key("required").value(0L)
            .key("img")
            .`object`()
            .key("type").value(3)
            .key("hmin").value(627L)
            .key("wmin").value(1115L)
            .endObject()
            .endObject()
            .`object`()
            .key("id").value(4)
            .key("required").value(0L)
            .key("data")
            .`object`()
            .key("type").value(1)
            .key("len").value(25L)
            .endObject()
            .endObject()
            .`object`()
            .key("id").value(5)
            .key("required").value(0L)
            .key("data")
            .`object`()
            .key("type").value(2)
            .key("len").value(140L)
            .endObject()
            .endObject()
            .`object`()
            .key("id").value(6)
            .key("required").value(0L)
            .key("data")
            .`object`()
            .key("type").value(3)
            .endObject()
            .endObject()
            .`object`()
            .key("id").value(7)
            .key("required").value(0L)
            .key("data")
            .`object`()
            .key("type").value(4)
            .endObject()
            .endObject()
            .`object`()
            .key("id").value(8)
            .key("required").value(0L)
            .key("data")
            .`object`()
            .key("type").value(6)
            .endObject()
            .endObject()
            .`object`()
            .key("id").value(9)
            .key("required").value(0L)
            .key("data")
            .`object`()
            .key("type").value(11)
            .key("len").value(25L)
            .endObject()
            .endObject()
            .`object`()
            .key("id").value(10)
            .key("required").value(0L)
            .key("data")
            .`object`()
            .key("type").value(12)
            .key("len").value(25L)
            .endObject()
            .endObject()
            .`object`()
            .key("id").value(11)
            .key("required").value(0L)
            .key("video")
            .`object`()
            .key("mimes")
            .array()
            .value("video/mp4")
            .endArray()
            .key("minduration").value(5L)
            .key("maxduration").value(60L)
            .key("protocols")
            .array()
            .value(2L)
            .value(3L)
            .value(5L)
            .value(6L)
            .endArray()
            .endObject()
            .endObject()
            .endArray()
            .endObject()
            .endObject()
            .toString()
    }
}
