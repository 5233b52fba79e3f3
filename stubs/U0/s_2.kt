// Stand-in for an ad SDK signals collector, which cannot be had here: ad SDK not served.
package U0

class s_2 {
    @JvmField val c: HashMap<String, Any?> = HashMap()
    @JvmField var d: String? = null
}
