// Stand-in for kotlinx.serialization's SerialDescriptorImpl (renamed internal), which cannot be had here: kotlinx.serialization keeps it internal.
package descriptors

class SimpleSerialDescriptor(
    val serialName: String,
    val elementNames: List<String> = emptyList(),
    val elementDescriptors: List<SimpleSerialDescriptor> = emptyList(),
)
