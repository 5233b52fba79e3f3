// Stand-in for kotlinx.serialization's buildSerialDescriptor (merged by R8 into a Unity Ads class), which cannot be had here: neither library is on the class path.
package com.unity3d.scar.adapter.common

import descriptors.Descriptor
import descriptors.KindMarker

object h_2 {
    fun c(serialName: String, kind: KindMarker, typeParameters: Array<Descriptor>, builder: (Any?) -> Any?): Descriptor {
        require(serialName.isNotBlank()) { "Blank serial names are prohibited" }
        val elements = Descriptor.Builder(serialName)
        builder(elements)
        return Descriptor(serialName, kind, elements.elementNames, elements.elementDescriptors, typeParameters.toList())
    }
}
