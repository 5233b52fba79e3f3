// Stand-in for an AppLovin ad view controller internal, which cannot be had here: the AppLovin SDK is not served.
package com.applovin.impl.adview

class a_2 {
    val messages = ArrayList<Pair<String, String>>()

    companion object {
        @JvmStatic
        fun n(controller: a_2, first: String, second: String) {
            controller.messages.add(first to second)
        }
    }
}
