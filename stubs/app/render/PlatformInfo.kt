// Stand-in for ExoPlayer's Util.SDK_INT (renamed Media3 internal), which cannot be had here: ExoPlayer is not on the class path.
package app.render

import android.os.Build

object PlatformInfo {
    @JvmStatic
    val apiLevel: Int get() = Build.VERSION.SDK_INT
}
