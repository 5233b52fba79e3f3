/*
 * Shows the settings screen. The activity checks that its layout has the settings container, fills
 * that container with SettingsFragment, and enables the action-bar up arrow, which finishes the
 * activity. The fragment builds the preference tree from an XML resource, attaches click handlers
 * to four keyed preferences, and writes the version text into a fifth.
 */
package ru.syronix.kinoscreen.ui.activities

import app.ui.callbacks.SettingsShareListener

import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import base.BaseActivity

import preferences.PreferenceClickHandler

import ru.syronix.kinoscreen.R

import views.ViewLookup

class SettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(R.layout.activity_settings, null, false)

        // Fails fast with the full resource name if the layout lacks the fragment container.
        if ((ViewLookup.find(R.id.settings, view) as FrameLayout?) == null) {
            val resourceName = view.resources.getResourceName(R.id.settings)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }

        setContentView(view as LinearLayout)

        // The container is replaced on every onCreate, so after recreation a new fragment takes
        // the place of any restored one.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.settings, SettingsFragment())
        transaction.commit()

        // supportActionBar is null when the theme provides no action bar, and then this step is
        // skipped.
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow finishes the activity, which returns to the one below it in the back stack.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        /**
         * Formatted into the version_name string for the version preference's summary.
         */
        val versionName = "2.4.2"

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey)

            val requireContext = requireContext()

            // findPreference returns null for a key absent from the XML, and the safe call then
            // leaves the preference without a handler.
            val myintchatPref = findPreference<Preference>("myintchat")

            myintchatPref?.onPreferenceClickListener = PreferenceClickHandler(3, requireContext, "myintchat")

            val avtopixPref = findPreference<Preference>("avtopix")

            avtopixPref?.onPreferenceClickListener = PreferenceClickHandler(3, requireContext, "avtopix")

            val sharePref: Preference? = findPreference<Preference>("share")

            // The share and feedback listeners receive the same context and fragment, passed in
            // opposite orders.
            sharePref?.onPreferenceClickListener = SettingsShareListener(requireContext, this)

            val feedbackPref: Preference? = findPreference<Preference>("feedback")

            feedbackPref?.onPreferenceClickListener = SettingsShareListener(this, requireContext)

            val versionPref: Preference? = findPreference<Preference>("version")

            if (versionPref != null) {
                val summary = getString(R.string.version_name, versionName)
                // The summary is reassigned (which redraws the preference) only when the text
                // changes.
                if (!TextUtils.equals(summary, versionPref.summary)) {
                    versionPref.summary = summary
                }
            }
        }
    }
}
