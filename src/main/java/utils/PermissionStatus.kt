/*
 * Turns the grant state of three permissions into one code. Storage counts as granted only when
 * both read and write are granted, and the code names what is still missing.
 */
package utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * What the old main screen still needs: -1 all granted, 1 none, 2 storage missing, 3 camera missing.
 */
object PermissionStatus {
    fun check(activity: Activity): Int {
        fun granted(permission: String) =
            ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
        val storage = granted(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                granted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val camera = granted(Manifest.permission.CAMERA)
        // Example: camera granted but write storage denied makes storage false, so the camera
        // branch returns 2.
        return when {
            storage && camera -> -1
            storage -> 3
            camera -> 2
            else -> 1
        }
    }
}
