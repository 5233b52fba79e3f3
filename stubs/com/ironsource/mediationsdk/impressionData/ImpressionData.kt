// Stand-in for IronSource's ImpressionData and ImpressionDataListener, which cannot be had here: the IronSource SDK is not served.
package com.ironsource.mediationsdk.impressionData

class ImpressionData

interface ImpressionDataListener {
    fun onImpressionSuccess(impressionData: ImpressionData)
}
