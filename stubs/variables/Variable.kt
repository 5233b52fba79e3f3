// Stand-in for DivKit's Variable (renamed), which cannot be had here: DivKit is not served.
package variables

open class Variable(private val name: String) {
    fun getName(): String = name
}
