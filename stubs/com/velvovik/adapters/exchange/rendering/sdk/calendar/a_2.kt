// Stand-in for a CAS.AI rendering internal (calendar handler / variable holder), which cannot be had here: the CAS.AI SDK is not served.
package com.velvovik.adapters.exchange.rendering.sdk.calendar

import com.velvovik.adapters.exchange.rendering.views.webview.k_2

class a_2(val parent: Any?) {
    val declared = ArrayList<Any?>()

    fun w(item: Any?) {
        declared.add(item)
    }

    fun c(web: k_2) {
    }
}
