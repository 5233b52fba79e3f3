// Stand-in for an InMobi config parser internal, which cannot be had here: the InMobi SDK is not served.
package com.inmobi.media

import org.json.JSONObject

class ea {
    companion object {
        @JvmStatic
        fun a(parser: ea, holder: h6_2, json: JSONObject) {
            holder.config = json
        }
    }
}
