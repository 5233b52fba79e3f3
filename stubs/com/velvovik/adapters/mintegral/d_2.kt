// Stand-in for CAS.AI's Mintegral bidding unit, which cannot be had here: the CAS.AI mediation SDK is not served.
package com.velvovik.adapters.mintegral

import android.content.Context
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.velvovik.mediation.bidding.b_2

class d_2(val x: Context) {
    class Request {
        var token: String? = null
            private set

        fun setBidToken(bidToken: String) {
            token = bidToken
        }
    }

    val u = Request()
    var q: b_2? = null
    var w: BidResponsed? = null
    var requestSucceeded = false
        private set
    var requestError: String? = null
        private set
    var requestErrorCode = 0
        private set

    fun onRequestSuccess() {
        requestSucceeded = true
        requestError = null
    }

    fun onRequestFailed(message: String, code: Int, refreshDelay: Int) {
        requestSucceeded = false
        requestError = message
        requestErrorCode = code
    }

    fun n(message: String) = onRequestFailed(message, NO_FILL, -1)

    companion object {
        const val NO_FILL = 3
    }
}
