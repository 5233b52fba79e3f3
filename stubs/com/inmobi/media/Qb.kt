// Stand-in for an InMobi event sink internal, which cannot be had here: the InMobi SDK is not served.
package com.inmobi.media

import java.io.Serializable

class Qb {
    val events = ArrayList<Pair<String, Map<String, Serializable>>>()
}
