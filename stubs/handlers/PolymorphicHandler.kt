// Stand-in for kotlinx.serialization's PolymorphicSerializer (renamed), which cannot be had here: kotlinx.serialization is not on the class path.
package handlers

import kotlin.reflect.KClass

class PolymorphicHandler(val baseClass: KClass<*>)
