// Stand-in for DivKit's DivData.State and div base, which cannot be had here: renamed DivKit internals.
package v5

class t2_2(@JvmField val b: Long)

class w1_2(private val variables: List<Any?>?) {
    fun e(): List<Any?>? = variables
}
