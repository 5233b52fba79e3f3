/*
 * Opens SettingsActivity, takes its SettingsFragment from the settings container and clicks
 * preferences, checking the intents they start. handles registers each outgoing intent first, so
 * the screen's resolveActivity checks let it start. It also checks the version summary, the
 * feedback mail body, and that Up finishes the screen.
 */
package ru.syronix.kinoscreen

import android.content.Intent
import android.net.Uri
import androidx.preference.Preference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import ru.syronix.kinoscreen.ui.activities.SettingsActivity

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun open(): Pair<SettingsActivity, SettingsActivity.SettingsFragment> {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.settings)
        // The cast throws if the container holds no SettingsFragment.
        return activity to fragment as SettingsActivity.SettingsFragment
    }

    @Test
    fun shareFeedbackAndVersion() {
        handles(Intent(Intent.ACTION_CHOOSER))
        handles(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")))
        val (activity, fragment) = open()
        // The summary is "Version " followed by the version name.
        assertEquals("Version 2.4.2", fragment.findPreference<Preference>("version")!!.summary)

        fragment.findPreference<Preference>("share")!!.performClick()
        // Share starts a chooser, and the shared text sits in the intent inside it.
        val shared = shadowOf(activity).nextStartedActivity
            .getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(
            "Find films by an image: https://play.google.com/store/apps/details?id=ru.syronix.kinoscreen",
            shared.getStringExtra(Intent.EXTRA_TEXT)
        )

        fragment.findPreference<Preference>("feedback")!!.performClick()
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        // Passing body as the message prints the whole text when a line is missing. The SDK and
        // device lines carry Robolectric's values.
        assertTrue(body, body.contains("App version: 2.4.2"))
        assertTrue(body, body.contains("Android SDK: 35"))
        assertTrue(body, body.contains("Device: robolectric"))
    }

    @Test
    fun otherAppsOpenTheirStorePageAndUpCloses() {
        handles(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=avtopix&c=apps")))
        val (activity, fragment) = open()
        fragment.findPreference<Preference>("avtopix")!!.performClick()
        assertEquals(
            "https://play.google.com/store/search?q=avtopix&c=apps",
            shadowOf(activity).nextStartedActivity.dataString
        )
        // The home item acts as Up, and selecting it finishes the activity.
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(activity.isFinishing)
    }
}
