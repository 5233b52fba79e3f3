// Stand-in for a merged library internal (EmojiCompat's MetadataRepoLoaderCallback with WorkManager's generationalId), which cannot be had here: emoji2 and work-runtime are not on the class path.
package app.compat

import android.graphics.Typeface
import app.util.WorkId
import app.work.WorkRunner

abstract class LoadCallback {
    abstract fun onLoaded(typeface: Typeface)

    abstract fun onFailed(t: Throwable?)

    companion object {
        @JvmStatic
        fun workIdOf(spec: WorkRunner.Spec): WorkId = WorkId(spec.id, spec.generation)
    }
}
