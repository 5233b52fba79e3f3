// Stand-in for a CAS.AI internal merged by R8 (the MRAID methods holder, also handed to WorkManager's Processor as its runtime extras), which cannot be had here: the CAS.AI mediation SDK is not served.
package com.velvovik.adapters.exchange.rendering.sdk

import android.content.Context

class b_2(val context: Context?, val controller: Any?, val webView: Any?)
