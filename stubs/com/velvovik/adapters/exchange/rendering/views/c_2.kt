// Stand-in for a CAS.AI rendering view internal, which cannot be had here: the CAS.AI SDK is not served.
package com.velvovik.adapters.exchange.rendering.views

open class c_2 {
    var b: Int = 0

    fun a(state: Int) {
        b = state
    }
}
