/*
 * Drives OnboardingActivity with its Next and Back buttons and checks the page index, the title on
 * the page fragment, and what finishing stores. Each click is followed by a second of main-looper
 * time so delayed page changes land before asserting. Titles are read from the page's own view and
 * compared with string resources looked up by name.
 */
package onboarding

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.syronix.kinoscreen.R
import ru.syronix.kinoscreen.ui.activities.onboarding.OnboardingActivity
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun click(activity: OnboardingActivity, button: Int) {
        activity.findViewById<TextView>(button).performClick()
        // Advancing the clock runs work the click posted with a delay. Without it, currentPage and
        // the shown fragment could still be the old ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** The title of the page shown (FragmentStateAdapter tags its fragments "f" + position). */
    private fun title(activity: OnboardingActivity): String {
        val page = activity.supportFragmentManager.findFragmentByTag("f${activity.currentPage}")!!
        // requireView throws if the page fragment has no view yet.
        return page.requireView().findViewById<TextView>(R.id.title).text.toString()
    }

    /**
     * Page 0 maps to onboarding_page1_title_back. An unknown name gives id 0, and getString then
     * throws.
     */
    private fun pageTitle(page: Int) = context.getString(
        context.resources.getIdentifier("onboarding_page${page + 1}_title_back", "string", context.packageName)
    )

    @Test
    fun nextPagesThroughAndFinishesOk() {
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        assertEquals(pageTitle(0), title(activity))
        // Pages 0 to 6: six Next clicks reach the last one.
        for (page in 1..6) {
            click(activity, R.id.btnNext)
            assertEquals(page, activity.currentPage)
            assertEquals(pageTitle(page), title(activity))
        }
        click(activity, R.id.btnBack)
        assertEquals(5, activity.currentPage)
        assertEquals(pageTitle(5), title(activity))
        click(activity, R.id.btnNext)
        // Back and then Next lands on page 6 again without finishing. Only Next on the last page
        // finishes.
        assertFalse(activity.isFinishing)

        click(activity, R.id.btnNext)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        // The default is true, so this passes only if the activity wrote first_run as false.
        assertFalse(settings.getBoolean("first_run", true))
    }

    @Test
    fun backOnFirstPageDoesNothing() {
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        click(activity, R.id.btnBack)
        assertEquals(0, activity.currentPage)
        assertEquals(pageTitle(0), title(activity))
        assertFalse(activity.isFinishing)
    }
}
