// Stand-in for kotlinx.serialization's PluginGeneratedSerialDescriptor (renamed internal), which cannot be had here: kotlinx.serialization keeps it internal.
package serialization

class GeneratedSerialDescriptor(
    val serialName: String,
    val elementNames: List<String> = emptyList(),
    private val elementDescriptors: List<GeneratedSerialDescriptor> = emptyList(),
) {
    fun getElementDescriptor(index: Int): GeneratedSerialDescriptor = elementDescriptors[index]
}
