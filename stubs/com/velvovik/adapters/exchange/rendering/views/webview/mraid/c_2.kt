// Stand-in for a CAS.AI MRAID controller, which cannot be had here: the CAS.AI SDK is not served.
package com.velvovik.adapters.exchange.rendering.views.webview.mraid

open class c_2
