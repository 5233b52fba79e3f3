// Name for kotlinx.serialization's PolymorphicSerializer (renamed), now the real class from the class path.
package handlers

typealias PolymorphicHandler = kotlinx.serialization.PolymorphicSerializer<*>
