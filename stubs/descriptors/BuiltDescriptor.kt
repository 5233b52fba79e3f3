// Stand-in for kotlinx.serialization's PluginGeneratedSerialDescriptor (renamed internal), which cannot be had here: kotlinx.serialization keeps it internal.
package descriptors

class BuiltDescriptor(
    serialName: String,
    kind: KindMarker?,
    elementNames: List<String>,
    elementDescriptors: List<Descriptor>,
    val parts: Array<Descriptor>,
) : Descriptor(serialName, kind, elementNames, elementDescriptors, parts.toList())
