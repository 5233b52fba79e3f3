// Stand-in for a CAS.AI exchange rendering internal, which cannot be had here: the CAS.AI SDK is not served.
package com.velvovik.adapters.exchange.api.rendering

open class g_2 {
    var k: Int = 0

    open fun e() {
    }
}
