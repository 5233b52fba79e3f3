// Stand-in for an ad SDK holder of a pending list, which cannot be had here: ad SDK not served.
package H4

class b_2 {
    @JvmField val f: MutableList<Any?> = ArrayList()
}
