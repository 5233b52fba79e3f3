// Stand-in for InMobi's unified-id fetch internal, which cannot be had here: the InMobi SDK is not served.
package com.inmobi.media

import com.inmobi.unifiedId.InMobiUnifiedIdInterface
import org.json.JSONObject

object uc {
    @JvmStatic
    fun b(callback: InMobiUnifiedIdInterface, response: JSONObject, error: Error) {
        callback.onFetchCompleted(response, error)
    }
}
