// Stand-in for DivKit's view extension helpers (obfuscated), which cannot be had here: DivKit is not served.
package com.yandex.div.core.dagger

import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import kotlin.math.roundToInt

object a_2 {
    @JvmStatic
    fun G(dp: Int, metrics: DisplayMetrics): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), metrics).roundToInt()

    @JvmStatic
    fun y(view: View, focusTracker: Any?) {
        view.requestFocus()
    }
}
