// Stand-in for kotlinx.serialization's ContextDescriptor (renamed internal), which cannot be had here: kotlinx.serialization keeps it internal.
package descriptors

import kotlin.reflect.KClass
import kotlinx.serialization.descriptors.SerialDescriptor

class ContextualDescriptor(val original: SerialDescriptor, val context: KClass<*>) : SerialDescriptor by original {
    override val serialName = original.serialName + "<" + context.simpleName + ">"
}
