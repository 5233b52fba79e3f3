/*
 * Asserts that numbers the code uses directly still name the expected anim, layout, id, string and
 * color, so renumbered resources fail here.
 */
package ru.syronix.kinoscreen

import android.view.animation.AnimationUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The code names some resources by number: the build keeps those numbers. */
@RunWith(RobolectricTestRunner::class)
class ResourceIdsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun numericIdsResolve() {
        // anim has to be moved to type 1 after aapt: it is loaded by its number.
        assertNotNull(AnimationUtils.loadAnimation(context, 2130771989))
        // Ties the generated R constant to the number, not merely that some animation loads.
        assertEquals(R.anim.pulse, 2130771989)
        assertEquals("ru.syronix.kinoscreen:layout/main_screen", context.resources.getResourceName(2131558429))
        assertEquals("ru.syronix.kinoscreen:id/web", context.resources.getResourceName(2131363236))
        // Strings and colors are compared by value, since the code reads them by number.
        assertEquals(
            context.getString(R.string.error_upload_timeout),
            context.getString(2131952372)
        )
        assertEquals(context.getColor(R.color.crop_border), context.getColor(2131100597))
    }
}
