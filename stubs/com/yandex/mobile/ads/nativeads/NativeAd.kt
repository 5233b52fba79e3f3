// Stand-in for Yandex Mobile Ads' NativeAd with its assets, which cannot be had here: com.yandex.android:mobileads is not served.
package com.yandex.mobile.ads.nativeads

import android.graphics.Bitmap

class NativeAd(val adAssets: Assets) {

    class Image(val bitmap: Bitmap)

    class Media(val aspectRatio: Float)

    class Assets(
        val title: String? = null,
        val body: String? = null,
        val warning: String? = null,
        val sponsored: String? = null,
        val domain: String? = null,
        val age: String? = null,
        val callToAction: String? = null,
        val price: String? = null,
        val icon: Image? = null,
        val image: Image? = null,
        private val adMedia: Media? = null,
        val rating: Float? = null,
        val reviewCount: String? = null,
    ) {
        fun getMedia(): Media? = adMedia
    }
}
