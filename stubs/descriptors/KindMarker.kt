// Stand-in for kotlinx.serialization's PolymorphicKind.OPEN (renamed internal), which cannot be had here: kotlinx.serialization is not on the class path.
package descriptors

class KindMarker(val name: String) {
    override fun toString() = name

    companion object {
        val instance = KindMarker("OPEN")
    }
}
