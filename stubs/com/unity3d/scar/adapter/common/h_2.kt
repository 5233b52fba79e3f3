// Stand-in for kotlinx.serialization's buildSerialDescriptor (merged by R8 into a Unity Ads class), which cannot be had here: Unity Ads is not on the class path, so it calls kotlinx.serialization's own.
package com.unity3d.scar.adapter.common

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor

@OptIn(InternalSerializationApi::class)
object h_2 {
    fun c(serialName: String, kind: SerialKind, typeParameters: Array<SerialDescriptor>, builder: (Any?) -> Any?): SerialDescriptor =
        buildSerialDescriptor(serialName, kind, *typeParameters) { builder(this) }
}
