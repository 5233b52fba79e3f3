// Stand-in for the CAS.AI mediation manager and its builder, which cannot be had here: CAS SDK not served.
package com.velvovik.internal.impl

import java.lang.ref.WeakReference

class c_2 {
    @JvmField var a: com.velvovik.internal.services.d_2? = null
    @JvmField var b: consent.ConsentSettings? = null
    @JvmField var c: String = ""
    @JvmField var d: Boolean = false
    @JvmField var e: Int = 0
    @JvmField var g: L2.e_2? = null
}

class e_2(builder: c_2) : j1.f_2 {
    @JvmField val casId: String = builder.c
    @JvmField val adTypes: Int = builder.e
    @JvmField var h: Boolean = false
    @JvmField val j = Listeners()

    init {
        com.velvovik.internal.services.n_2.v[casId] = WeakReference(this)
        builder.b?.let { j.m(it) }
        h = true
        j.complete(this)
    }

    class Listeners {
        private val pending = ArrayList<consent.ConsentSettings>()

        fun m(listener: consent.ConsentSettings) {
            pending.add(listener)
        }

        fun complete(manager: j1.f_2) {
            val listeners = ArrayList(pending)
            pending.clear()
            listeners.forEach { it.onCASInitialized(manager) }
        }
    }
}
