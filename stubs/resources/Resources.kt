// Stand-in for appcompat's resource wrapping (a context's super.getResources() and a Resources wrapper; renamed internals), which cannot be had here: they are not public.
package resources

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources

open class ResourcesContext(base: Context) : ContextWrapper(base) {
    private fun ownSuperResources(): Resources = super.getResources()

    companion object {
        fun superResources(context: ResourcesContext): Resources = context.ownSuperResources()
    }
}

@Suppress("DEPRECATION")
class WrappedResources(val base: Resources) : Resources(base.assets, base.displayMetrics, base.configuration)
