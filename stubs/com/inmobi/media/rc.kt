// Stand-in for an InMobi load listener internal, which cannot be had here: the InMobi SDK is not served.
package com.inmobi.media

import com.inmobi.ads.InMobiAdRequestStatus

class rc {
    val failures = ArrayList<Pair<E0_2, InMobiAdRequestStatus>>()

    companion object {
        @JvmStatic
        fun a(unit: E0_2, listener: rc, status: InMobiAdRequestStatus) {
            listener.failures.add(unit to status)
        }
    }
}
