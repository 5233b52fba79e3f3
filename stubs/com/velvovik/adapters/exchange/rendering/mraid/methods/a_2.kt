// Stand-in for a CAS.AI MRAID methods task, which cannot be had here: the CAS.AI SDK is not served.
package com.velvovik.adapters.exchange.rendering.mraid.methods

class a_2(val methods: Any?, val kind: Int) : Runnable {
    override fun run() {
    }
}
