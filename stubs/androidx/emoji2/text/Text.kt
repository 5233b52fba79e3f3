// Stand-in for AndroidX emoji2's DefaultEmojiCompatConfig and FontRequestEmojiCompatConfig: emoji2 needs lifecycle 2.4, above the AndroidX line pinned here.
package androidx.emoji2.text

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import androidx.core.provider.FontRequest
import app.emoji.FontLoaderImpl
import app.emoji.MetadataLoader

object DefaultEmojiCompatConfig {
    @JvmStatic
    fun create(context: Context): FontRequestEmojiCompatConfig? {
        val packageManager = context.packageManager
        val provider = packageManager.queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)
            .mapNotNull { it.providerInfo }
            .firstOrNull { (it.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0 }
            ?: return null
        val signatures = packageManager.getPackageInfo(provider.packageName, PackageManager.GET_SIGNATURES)
            .signatures.orEmpty().map { it.toByteArray() }
        val request = FontRequest(provider.authority, provider.packageName, "emojicompat-emoji-font", listOf(signatures))
        return FontRequestEmojiCompatConfig(context, request)
    }
}

open class FontRequestEmojiCompatConfig(context: Context, request: FontRequest) {
    val metadataRepoLoader: MetadataLoader = FontLoaderImpl(context, request)
}
