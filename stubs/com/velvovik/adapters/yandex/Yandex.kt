// Stand-in for CAS.AI's Yandex bidding unit, native ad data and native ad unit, which cannot be had here: the CAS.AI mediation SDK is not served.
package com.velvovik.adapters.yandex

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.yandex.mobile.ads.nativeads.NativeAd

class b_2(private val placement: String, val u: String, var o: Int) {
    var lastRequest: Pair<String, String>? = null
        private set
    var requestError: String? = null
        private set
    var requestErrorCode = 0
        private set

    fun getPlacementId(): String = placement

    fun o(url: String, body: String) {
        lastRequest = url to body
        onRequestFailed("No bid", NO_FILL, -1)
    }

    fun onRequestFailed(message: String, code: Int, refreshDelay: Int) {
        requestError = message
        requestErrorCode = code
    }

    companion object {
        const val NO_FILL = 3
    }
}

class c_2 {
    var q: NativeAd? = null
    var a: String? = null
    var b: String? = null
    var c: String? = null
    var d: Drawable? = null
    var f: Drawable? = null
    var h: Double? = null
    var i: String? = null
    var j: String? = null
    var k: String? = null
    var l = false
    var m = 0f
    var n: String? = null
    var o: String? = null
    var p = 0

    fun d(unit: d_2, size: Size): View {
        val context = unit.context
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = ViewGroup.LayoutParams(size.width, size.height)
        d?.let { layout.addView(ImageView(context).apply { setImageDrawable(it) }) }
        for (text in listOfNotNull(a, b)) layout.addView(TextView(context).apply { setText(text) })
        f?.let { image ->
            val height = if (l) p else ViewGroup.LayoutParams.WRAP_CONTENT
            layout.addView(ImageView(context).apply { setImageDrawable(image) }, ViewGroup.LayoutParams(size.width, height))
        }
        c?.let { layout.addView(TextView(context).apply { setText(it) }) }
        return layout
    }
}

class d_2(val context: Context, private val adSize: Size) {
    var view: View? = null
    var loadError: String? = null
        private set

    fun getSize(): Size = adSize

    fun onAdFailedToLoad(message: String, code: Int, refreshDelay: Int) {
        loadError = message
        view = null
    }
}
