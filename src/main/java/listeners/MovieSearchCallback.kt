/*
 * Starts the permission request for the chosen image source once the search reports that it is
 * idle.
 */
package listeners

import android.Manifest
import android.os.Build
import ru.syronix.kinoscreen.R
import ru.syronix.kinoscreen.ui.activities.MainActivity

/**
 * Told of the search's loading state after a search type was chosen: when no search runs, the
 * chosen way of getting an image starts with its permission (type 2 the gallery, 3 the camera).
 */
class MovieSearchCallback(private val activity: MainActivity, kind: Int) : (Any?) -> Unit {
    override fun invoke(loading: Any?) {
        // Only a Boolean true stops here; false, null or any other value counts as not loading.
        if (loading == true) return
        // Any other search type requests nothing.
        when (activity.searchType) {
            // From Android 13 gallery reads need READ_MEDIA_IMAGES, and before that
            // READ_EXTERNAL_STORAGE; the string resource is passed along with the launcher.
            2 -> activity.requestPermissionWithRationale(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES
                else Manifest.permission.READ_EXTERNAL_STORAGE,
                activity.storagePermissionLauncher,
                R.string.error_need_open_permission
            )
            3 -> activity.requestPermissionWithRationale(
                Manifest.permission.CAMERA,
                activity.imagePickerLauncher,
                R.string.error_need_camera
            )
        }
    }
}
