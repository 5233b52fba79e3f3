// Stand-in for IronSource's AdapterNativeAdData, which cannot be had here: the IronSource SDK is not served.
package com.ironsource.mediationsdk.ads.nativead

open class AdapterNativeAdData
