// Stand-in for Digital Turbine (Ignite) ad SDK internals, an event and a full-screen ad holder, which cannot be had here: ad SDK not served.
package C3

import android.app.Activity
import android.util.Log

class a_2

class b_2 {
    @JvmField val c = FullscreenAd()

    class FullscreenAd {
        val loaded: Boolean = false

        fun show(activity: Activity) {
            if (!loaded) Log.w("FullscreenAd", "No ad loaded: nothing is shown on ${activity.localClassName}")
        }
    }
}
