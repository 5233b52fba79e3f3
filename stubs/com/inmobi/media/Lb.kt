// Stand-in for an InMobi event tracker internal, which cannot be had here: the InMobi SDK is not served.
package com.inmobi.media

import java.io.Serializable

object Lb {
    @JvmStatic
    fun c(event: String, payload: Map<String, Serializable>, sink: Qb) {
        sink.events.add(event to payload)
    }
}
