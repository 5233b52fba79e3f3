// Stand-in for AppLovin's AppLovinPostbackListener, which cannot be had here: the AppLovin SDK is not served.
package com.applovin.sdk

interface AppLovinPostbackListener {
    fun onPostbackSuccess(url: String)

    fun onPostbackFailure(url: String, errorCode: Int)
}
