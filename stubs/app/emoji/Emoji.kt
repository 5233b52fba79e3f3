// Stand-in for emoji2's font-request metadata loader and its callbacks (renamed internals), which cannot be had here: emoji2 is not on the class path.
package app.emoji

import android.content.Context
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import app.compat.LoadCallback
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor

interface MetadataLoader {
    fun load(callback: LoadCallback)
}

class FontRequestLoader(val context: Context)

class FontLoaderImpl(private val context: Context, private val request: FontRequest) : MetadataLoader {
    val lock = Any()
    var executor: Executor? = null

    override fun load(callback: LoadCallback) {
        val runner = synchronized(lock) { executor } ?: Executor { Thread(it, "EmojiCompatLoader").start() }
        runner.execute {
            try {
                val result = FontsContractCompat.fetchFonts(context, null, request)
                if (result.statusCode != FontsContractCompat.FontFamilyResult.STATUS_OK) {
                    throw RuntimeException("fetchFonts failed (${result.statusCode})")
                }
                val font = result.fonts.firstOrNull() ?: throw RuntimeException("fetchFonts failed (empty result)")
                if (font.resultCode != 0) throw RuntimeException("fetchFonts result is not OK. (${font.resultCode})")
                val typeface = FontsContractCompat.buildTypeface(context, null, arrayOf(font))
                    ?: throw RuntimeException("Unable to open file.")
                callback.onLoaded(typeface)
            } catch (t: Throwable) {
                callback.onFailed(t)
            }
        }
    }
}

class LoadCallbackAdapter(private val provider: LoadCallback, private val executor: ThreadPoolExecutor) : LoadCallback() {
    override fun onLoaded(typeface: android.graphics.Typeface) {
        try {
            provider.onLoaded(typeface)
        } finally {
            executor.shutdown()
        }
    }

    override fun onFailed(t: Throwable?) {
        try {
            provider.onFailed(t)
        } finally {
            executor.shutdown()
        }
    }
}
