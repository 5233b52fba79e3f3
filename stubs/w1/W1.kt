// Stand-in for the Digital Turbine event bus, which cannot be had here: ad SDK not served.
package w1

class b_2 {
    val subscribers = ArrayList<(Any) -> Unit>()

    fun post(event: Any) {
        subscribers.toList().forEach { it(event) }
    }

    companion object {
        @JvmField val b = b_2()
    }
}
