// Stand-in for an InMobi config holder internal, which cannot be had here: the InMobi SDK is not served.
package com.inmobi.media

import org.json.JSONObject

class h6_2 {
    var config: JSONObject? = null
}
