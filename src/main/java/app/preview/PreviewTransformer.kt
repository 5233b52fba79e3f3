/*
 * One object serves three callback interfaces and reads value as a different type in each. The two
 * non-pager callbacks cast their argument and value, then pass both with interval to a static
 * helper. transformPage instead treats value as the ViewPager2 and interval as a per-page offset,
 * so a value of the wrong type throws ClassCastException.
 */
package app.preview

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.applovin.impl.gc
import com.applovin.impl.r0_2
import com.applovin.impl.s0_2
import com.yandex.mobile.ads.impl.co0
import com.yandex.mobile.ads.impl.tw
import com.yandex.mobile.ads.impl.ub

class PreviewTransformer(val value: Any, val interval: Float) : ViewPager2.PageTransformer, gc.a_2, co0.a_2 {

    override fun a(preview: Any) {
        val vVar = preview as s0_2
        val aVar = value as s0_2.a_2
        r0_2.k(aVar, interval, vVar)
    }

    override fun invoke(session: Any) {
        val ubVar = session as ub
        val aVar = value as ub.a_2
        tw.O(aVar, interval, ubVar)
    }

    override fun transformPage(page: View, position: Float) {
        val pager = value as ViewPager2
        // Layout direction 0 is left-to-right. With interval 40, a page at position 1 gets
        // translationX -40, and in right-to-left the sign flips to +40.
        if (pager.getLayoutDirection() == 0) {
            page.translationX = -(interval * position)
        } else {
            page.translationX = position * interval
        }
    }
}
