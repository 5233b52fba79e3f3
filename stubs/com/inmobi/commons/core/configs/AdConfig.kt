// Stand-in for InMobi's AdConfig, which cannot be had here: the InMobi SDK is not served.
package com.inmobi.commons.core.configs

class AdConfig {
    class WebAssetCacheConfig(val maxCacheSize: Long)
}
