// Stand-in for AndroidX ActivityRecreator's lifecycle callbacks and performStopActivity lookups, which cannot be had here: package-private in androidx.core.
package I

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.IBinder
import java.lang.reflect.Method

class b_2(private val activity: Activity) : Application.ActivityLifecycleCallbacks {
    @JvmField var b: Any? = null
    @JvmField var started: Boolean = false
    @JvmField var destroyed: Boolean = false

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        if (activity === this.activity) started = true
    }

    override fun onActivityResumed(activity: Activity) {}

    /**
     * Pausing does nothing here, unlike androidx, where a pause of the destroyed, never-started
     * activity queues its stop through performStopActivity.
     */
    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        if (activity === this.activity) destroyed = true
    }
}

object c_2 {
    private fun performStop(vararg params: Class<*>): Method? = try {
        Class.forName("android.app.ActivityThread")
            .getDeclaredMethod("performStopActivity", IBinder::class.java, *params)
            .apply { isAccessible = true }
    } catch (e: Throwable) {
        null
    }

    @JvmField val d: Method? = performStop(Boolean::class.javaPrimitiveType!!, String::class.java)
    @JvmField val e: Method? = performStop(Boolean::class.javaPrimitiveType!!)
}
