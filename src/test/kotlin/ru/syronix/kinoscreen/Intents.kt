/*
 * Test helpers: one makes an intent resolve to another app's activity, and the other empties
 * FileProvider's static cache of roots.
 */
package ru.syronix.kinoscreen

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import androidx.core.content.FileProvider
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Another app handles intent, so the screens' resolveActivity checks let it start. */
fun handles(intent: Intent) {
    val info = ResolveInfo()
    info.activityInfo = ActivityInfo().apply { packageName = "other.app"; name = "other.app.Main" }
    // The entry is registered for this intent, so pass the intent the screen will check.
    shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(intent, info)
}

/** FileProvider keeps its roots for the process, but each test has its own directories. */
fun forgetFileProviderRoots() =
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
