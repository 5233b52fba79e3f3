// Stand-in for the Digital Turbine Ignite authentication component, which cannot be had here: ad SDK not served.
package n1

class b_2(@JvmField val l: IgniteService) {
    @JvmField var bound: Boolean = false
    @JvmField var k: o1.a_2? = null

    fun a(): Boolean = bound

    interface IgniteService {
        fun version(): String
    }
}
