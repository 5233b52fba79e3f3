// Stand-in for CAS.AI's OpenRTB bid request writer, which cannot be had here: the CAS.AI mediation SDK is not served.
package com.velvovik.internal.bidding

import android.content.Context
import android.os.Build
import android.util.Size
import org.json.JSONStringer

class b_2(private val context: Context, private val requestId: String, val g: Size?) {

    fun d(): JSONStringer = JSONStringer().`object`().key("id").value(requestId)

    fun e(tagId: String?, displayManager: String?, displayManagerVersion: String?, stringer: JSONStringer) {
        stringer.key("imp").array().`object`().key("id").value("1")
        tagId?.let { stringer.key("tagid").value(it) }
        displayManager?.let { stringer.key("displaymanager").value(it) }
        displayManagerVersion?.let { stringer.key("displaymanagerver").value(it) }
    }

    fun c(bundle: String, storeUrl: String, stringer: JSONStringer) {
        stringer.key("app").`object`().key("bundle").value(bundle.ifEmpty { context.packageName })
        if (storeUrl.isNotEmpty()) stringer.key("storeurl").value(storeUrl)
    }

    fun f(stringer: JSONStringer) {
        stringer.key("device").`object`()
            .key("os").value("android")
            .key("osv").value(Build.VERSION.RELEASE)
            .key("make").value(Build.MANUFACTURER)
            .key("model").value(Build.MODEL)
            .endObject()
        stringer.key("user").`object`()
    }
}
