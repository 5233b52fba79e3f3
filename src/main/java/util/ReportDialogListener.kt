/*
 * Builds a plain-text report of the result screen's state and hands it to an e-mail app.
 */
package util

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import ru.syronix.kinoscreen.ResultActivity

/**
 * The report dialog's yes: an e-mail to support with what was recognised and the search's tags.
 */
class ReportDialogListener(private val activity: ResultActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Each field takes one line; orDash is applied to every field but found, and foundMovies
        // goes in as the intent's raw text.
        val body = "found: " + activity.found +
                "\ntitle: " + ResultActivity.orDash(activity.movieTitle) +
                "\nyear: " + ResultActivity.orDash(activity.year) +
                "\ntags: " + ResultActivity.orDash(activity.intent.getStringExtra("tags")) +
                "\nfoundMovies: " + ResultActivity.orDash(activity.intent.getStringExtra("foundMovies"))
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            // A mailto: uri with ACTION_SENDTO limits the choice to e-mail apps; the recipient,
            // subject and body come from the extras.
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf("support@developer.example"))
            // The package name as the subject identifies the app.
            putExtra(Intent.EXTRA_SUBJECT, activity.packageName)
            putExtra(Intent.EXTRA_TEXT, body)
        }
        // Without an e-mail app the report is dropped silently.
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        }
    }
}
