package ru.syronix.kinoscreen

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Another app handles intent, so the screens' resolveActivity checks let it start. */
fun handles(intent: Intent) {
    val info = ResolveInfo()
    info.activityInfo = ActivityInfo().apply { packageName = "other.app"; name = "other.app.Main" }
    shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(intent, info)
}
