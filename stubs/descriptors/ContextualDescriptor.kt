// Stand-in for kotlinx.serialization's ContextDescriptor (renamed internal), which cannot be had here: kotlinx.serialization is not on the class path.
package descriptors

import kotlin.reflect.KClass

class ContextualDescriptor(val original: Descriptor, val context: KClass<*>) : Descriptor(
    original.serialName + "<" + context.simpleName + ">",
    original.kind,
    original.elementNames,
    original.elementDescriptors,
    original.typeParameters,
)
