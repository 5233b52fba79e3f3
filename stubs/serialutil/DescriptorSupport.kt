// Stand-in for kotlinx.serialization's SerialDescriptor.hashCodeImpl (renamed internal), which cannot be had here: kotlinx.serialization keeps it internal.
package serialutil

import descriptors.Descriptor

object DescriptorSupport {
    fun fold(descriptor: Descriptor, parts: Array<Descriptor>): Int {
        var result = descriptor.serialName.hashCode()
        // Mixes in type parameters by serial name only, while kotlinx.serialization hashes each
        // whole descriptor instead.
        for (part in parts) result = 31 * result + part.serialName.hashCode()
        var names = 1
        var elements = 1
        for (i in descriptor.elementNames.indices) {
            names = 31 * names + descriptor.elementNames[i].hashCode()
            val element = descriptor.elementDescriptors[i]
            elements = 31 * (31 * elements + element.serialName.hashCode()) + element.kind.hashCode()
        }
        result = 31 * result + names
        return 31 * result + elements
    }
}
