// Stand-in for InMobi's web asset cache internal, which cannot be had here: the InMobi SDK is not served.
package com.inmobi.media

import android.content.Context
import com.inmobi.commons.core.configs.AdConfig
import java.io.File

class hd {
    var cacheDir: File? = null
    var maxCacheSize = 0L

    companion object {
        @JvmStatic
        fun a(config: AdConfig.WebAssetCacheConfig, cache: hd, context: Context) {
            cache.cacheDir = File(context.cacheDir, "im_web_assets")
            cache.maxCacheSize = config.maxCacheSize
        }
    }
}
