/*
 * Handles a preference tap by opening a Play Store app search for the given key.
 */
package preferences

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.preference.Preference

/**
 * Kind 3 opens the store page of another app of the maker, named by the preference's key.
 */
class PreferenceClickHandler(
    private val kind: Int,
    private val context: Context,
    private val key: String
) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        // Other kinds return false, so the click counts as not handled here.
        if (kind != 3) return false
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=$key&c=apps"))
        // Without an app that can open the link nothing happens, but the click still counts as
        // handled.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
        return true
    }
}
