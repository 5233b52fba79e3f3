// Stand-in for InMobi's InMobiUnifiedIdInterface, which cannot be had here: the InMobi SDK is not served.
package com.inmobi.unifiedId

import org.json.JSONObject

interface InMobiUnifiedIdInterface {
    fun onFetchCompleted(response: JSONObject?, error: Error?)
}
