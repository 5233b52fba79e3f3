/*
 * Serves two preference clicks, picked by the constructor used. The context-first constructor
 * shares a store link as plain text, and the fragment-first one opens an email with device details
 * for support. Each builds an intent, starts it only when some activity resolves it, and always
 * reports the click as handled.
 */
package app.ui.callbacks

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.preference.Preference
import java.util.Locale
import ru.syronix.kinoscreen.R
import ru.syronix.kinoscreen.ui.activities.SettingsActivity.SettingsFragment
import android.os.Build

class SettingsShareListener private constructor(
    private val kind: Int,
    private val context: Context,
    private val settingsFragment: SettingsFragment
) : Preference.OnPreferenceClickListener {

    /**
     * Both constructors take the same values; only their parameter order selects kind 0 or 1.
     */
    constructor(context: Context, settingsFragment: SettingsFragment) : this(kind = 0, context, settingsFragment)
    constructor(settingsFragment: SettingsFragment, context: Context) : this(kind = 1, context, settingsFragment)

    override fun onPreferenceClick(preference: Preference): Boolean {
        if (kind == 0) {
            val text = settingsFragment.getString(
                R.string.share_link,
                "https://play.google.com/store/apps/details?id=${context.packageName}"
            )
            // Empty text skips sharing entirely; otherwise a chooser wraps the plain-text intent.
            if (text.isNotEmpty()) {
                val shareIntent: Intent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                }
                val chooserIntent = Intent.createChooser(shareIntent, null)
                shareIntent.putExtra(Intent.EXTRA_TEXT, text)
                // Without this check, startActivity would throw ActivityNotFoundException when
                // nothing can handle the intent.
                if (chooserIntent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(chooserIntent)
                }
            }
        } else {
            // The body gathers versionName, Build.VERSION.SDK_INT, Build.MODEL and the default
            // locale so a reply can match the sender's setup.
            val sb = StringBuilder()
            sb.appendLine(settingsFragment.getString(R.string.support_current_version, settingsFragment.versionName))
            sb.append("Android SDK: ").appendLine(Build.VERSION.SDK_INT)
            sb.appendLine(settingsFragment.getString(R.string.support_android_sdk, Build.MODEL))
            sb.appendLine(settingsFragment.getString(R.string.support_zone, Locale.getDefault().toString()))
            sb.appendLine(settingsFragment.getString(R.string.support_thanks))

            val intent = Intent(Intent.ACTION_SENDTO).apply {
                // ACTION_SENDTO with a bare mailto: URI limits handlers to email apps; the
                // recipient, subject and body come from the extras.
                data = Uri.parse("mailto:")
                putExtra(Intent.EXTRA_EMAIL, arrayOf("support@developer.example"))
                putExtra(Intent.EXTRA_SUBJECT, context.packageName)
                putExtra(Intent.EXTRA_TEXT, sb.toString())
            }
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            }
        }
        // Returning true marks the click as consumed for both kinds, even when no activity was
        // started.
        return true
    }
}
