package ru.syronix.kinoscreen.ui.activities

import app.ui.callbacks.SettingsShareListener

import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.fragment.app.a_2
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import androidx.preference.s_2
import androidx.preference.w_2

import base.BaseActivity

import preferences.PreferenceClickHandler

import ru.syronix.kinoscreen.R

import views.ViewLookup

class SettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(2131558432, null, false)

        // The layout must contain the settings container, otherwise creation fails with the
        // missing view's name.
        if ((ViewLookup.find(R.id.settings, view) as FrameLayout?) == null) {
            val resourceName = view.resources.getResourceName(R.id.settings)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }

        setContentView(view as LinearLayout)

        val transaction = a_2(supportFragmentManager)
        transaction.d(SettingsFragment(), R.id.settings)
        transaction.f(false)

        supportActionBar?.apply {
            n(true)
            o()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    class SettingsFragment : s_2() {
        val versionName = "2.4.2"

        override fun b(rootKey: String?) {
            // This method fails if called before the fragment's manager exists.
            val c = c ?: throw RuntimeException("This should be called after super.onCreate.")

            val context = requireContext()

            c.e = true
            val preferenceInflater = w_2(context, c)

            val xml = context.resources.getXml(R.xml.root_preferences)
            val hierarchy = try {
                preferenceInflater.c(xml)
            } finally {
                xml.close()
            }

            val screen = hierarchy as PreferenceScreen
            var prefScreen: Preference = screen

            prefScreen.j(c)
            c.d?.apply()
            c.e = false

            rootKey?.let {
                val temp = screen.x(it)

                val root = temp as? PreferenceScreen

                // rootKey must name a PreferenceScreen, not another preference type.
                if (root == null) {
                    throw IllegalArgumentException("Preference object with key $rootKey is not a PreferenceScreen")
                }

                prefScreen = root
            }

            // Set the preference screen
            val value = prefScreen as PreferenceScreen
            val manager = this.c
            val oldValue = manager.g
            // The screen is only replaced when it differs from the current one.
            if (value !== oldValue) {
                if (oldValue != null) {
                    oldValue.m()
                }
                manager.g = value

                f = true
                if (g) {
                    val handler = i
                    // This check keeps at most one message with what=1 queued.
                    if (!handler.hasMessages(1)) {
                        handler.obtainMessage(1).sendToTarget()
                    }
                }
            }

            val requireContext = requireContext()

            val myintchatPref = a("myintchat")

            // Missing preferences are skipped by the safe calls.
            myintchatPref?.g = PreferenceClickHandler(3, requireContext, "myintchat")

            val avtopixPref = a("avtopix")

            avtopixPref?.g = PreferenceClickHandler(3, requireContext, "avtopix")

            val sharePref: Preference? = a("share")

            sharePref?.g = SettingsShareListener(requireContext, this)

            val feedbackPref: Preference? = a("feedback")

            feedbackPref?.g = SettingsShareListener(this, requireContext)

            val versionPref: Preference? = a("version")

            if (versionPref != null) {
                val summary = getString(R.string.version_name, versionName)
                // The summary is reassigned, and the follow-up call made, only when the text
                // changes.
                if (!TextUtils.equals(summary, versionPref.i)) {
                    versionPref.i = summary

                    versionPref.g()
                }
            }
        }
    }
}
