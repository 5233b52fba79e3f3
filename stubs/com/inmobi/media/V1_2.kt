// Stand-in for an InMobi callback holder internal, which cannot be had here: the InMobi SDK is not served.
package com.inmobi.media

class V1_2 {
    val received = ArrayList<b2_2>()
}
