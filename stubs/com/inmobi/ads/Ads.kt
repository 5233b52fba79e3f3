// Stand-in for InMobi's AdMetaInfo and InMobiAdRequestStatus, which cannot be had here: the InMobi SDK is not served.
package com.inmobi.ads

import org.json.JSONObject

class AdMetaInfo(val bidInfo: JSONObject, val bid: Double)

class InMobiAdRequestStatus(val statusCode: StatusCode, val message: String? = null) {
    enum class StatusCode { NO_ERROR, NETWORK_UNREACHABLE, NO_FILL, REQUEST_TIMED_OUT, INTERNAL_ERROR }
}
