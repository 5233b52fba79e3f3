// Stand-in for CAS.AI's InMobi bidding unit and error mapper, which cannot be had here: the CAS.AI mediation SDK is not served.
package com.velvovik.adapters.inmobi

import com.inmobi.ads.InMobiAdRequestStatus
import com.velvovik.mediation.bidding.b_2

class g_2 {
    var s: String? = null
    var q: b_2? = null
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
}

object i {
    private const val INTERNAL_ERROR = 0
    private const val NO_CONNECTION = 2
    private const val NO_FILL = 3
    private const val TIMEOUT = 4

    @JvmStatic
    fun a(status: InMobiAdRequestStatus): Int = when (status.statusCode) {
        InMobiAdRequestStatus.StatusCode.NO_FILL -> NO_FILL
        InMobiAdRequestStatus.StatusCode.NETWORK_UNREACHABLE -> NO_CONNECTION
        InMobiAdRequestStatus.StatusCode.REQUEST_TIMED_OUT -> TIMEOUT
        else -> INTERNAL_ERROR
    }
}
