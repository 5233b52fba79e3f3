// Stand-in for IronSource's AdapterNativeAdViewBinder, which cannot be had here: the IronSource SDK is not served.
package com.ironsource.mediationsdk.adunit.adapter.internal.nativead

open class AdapterNativeAdViewBinder
