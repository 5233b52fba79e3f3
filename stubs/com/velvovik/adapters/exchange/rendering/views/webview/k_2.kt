// Stand-in for a CAS.AI ad WebView, which cannot be had here: the CAS.AI SDK is not served.
package com.velvovik.adapters.exchange.rendering.views.webview

import android.content.Context
import android.webkit.WebView

open class k_2(context: Context) : WebView(context)
