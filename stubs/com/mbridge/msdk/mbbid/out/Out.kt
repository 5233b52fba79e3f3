// Stand-in for Mintegral's BidLossCode and BidResponsed, which cannot be had here: the Mintegral SDK is not served.
package com.mbridge.msdk.mbbid.out

import android.content.Context

class BidLossCode private constructor(val code: Int) {
    companion object {
        @JvmStatic
        fun bidPriceNotHighest(): BidLossCode = BidLossCode(102)
    }
}

class BidResponsed(val bidId: String, val price: String, val cur: String, val bidToken: String?) {
    var lossCode: BidLossCode? = null
        private set

    /**
     * Stores the code only; Mintegral's sends the loss notice.
     */
    fun sendLossNotice(context: Context?, code: BidLossCode) {
        lossCode = code
    }
}
