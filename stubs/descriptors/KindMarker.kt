// Stand-in for the kind of kotlinx.serialization's descriptors (renamed internal), which the stand-in descriptors here carry; kotlinx.serialization keeps it internal.
package descriptors

class KindMarker(val name: String) {
    override fun toString() = name
}
