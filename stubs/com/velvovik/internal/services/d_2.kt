// Stand-in for the CAS.AI context service (application context and current activity), which cannot be had here: CAS SDK not served.
package com.velvovik.internal.services

import android.app.Activity
import android.content.Context
import java.lang.ref.WeakReference

class d_2(private val context: Context) {
    @JvmField var activity: WeakReference<Activity>? = null

    fun a(): Activity? = activity?.get()

    fun b(): Context = context
}
