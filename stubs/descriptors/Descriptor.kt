// Stand-in for kotlinx.serialization's SerialDescriptor / SerialDescriptorImpl (renamed internal), which cannot be had here: kotlinx.serialization keeps it internal.
package descriptors

open class Descriptor(
    val serialName: String,
    val kind: KindMarker?,
    val elementNames: List<String> = emptyList(),
    val elementDescriptors: List<Descriptor> = emptyList(),
    val typeParameters: List<Descriptor> = emptyList(),
)
