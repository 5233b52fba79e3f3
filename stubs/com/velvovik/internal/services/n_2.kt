// Stand-in for the CAS.AI service registry (statics), which cannot be had here: CAS SDK not served.
package com.velvovik.internal.services

import android.app.Activity
import java.lang.ref.WeakReference

object n_2 {
    @JvmField var m: Boolean = false
    @JvmField val e = Settings()
    @JvmField var h: Any? = null
    @JvmField val v: MutableMap<String, WeakReference<*>> = HashMap()

    @JvmStatic
    fun a(activity: Activity): d_2 {
        val service = (h as d_2?) ?: d_2(activity.applicationContext).also { h = it }
        service.activity = WeakReference(activity)
        return service
    }

    class Settings {
        @JvmField var c: Int = 0
    }
}
