// Stand-in for AppLovin's postback service and request (SDK internals), which cannot be had here: the AppLovin SDK is not served.
package com.applovin.impl.sdk.network

import com.applovin.sdk.AppLovinPostbackListener

class d_2(val url: String)

class b_2 {
    companion object {
        const val NO_NETWORK = -103

        @JvmStatic
        fun f(service: b_2, request: d_2, listener: AppLovinPostbackListener?) {
            listener?.onPostbackFailure(request.url, NO_NETWORK)
        }
    }
}
