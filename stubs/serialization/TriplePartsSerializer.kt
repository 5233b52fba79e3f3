// Stand-in for kotlinx.serialization's TripleSerializer, a renamed internal of that library that its public API does not offer.
package serialization

import kotlinx.serialization.KSerializer

class TriplePartsSerializer(
    val firstSerializer: KSerializer<*>,
    val secondSerializer: KSerializer<*>,
    val thirdSerializer: KSerializer<*>,
)
