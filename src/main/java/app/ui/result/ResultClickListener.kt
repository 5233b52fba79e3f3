/*
 * Handles a click on the result screen in one of two modes fixed at construction. Mode 0 shares
 * the shown movie title as plain text through a chooser, and any other mode opens a web search for
 * it. The two public constructors take the same types and differ only in parameter order, which is
 * what selects the mode. Each intent is started only when some activity resolves it.
 */
package app.ui.result

import android.content.Intent
import android.net.Uri
import android.view.View
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import ru.syronix.kinoscreen.R
import ru.syronix.kinoscreen.ui.activities.result.ResultActivity

class ResultClickListener private constructor(
        val mode: Int,
        val binding: ResultBinding,
        val activity: ResultActivity,
        val context: ResultActivity
) : View.OnClickListener {

    // Shares the movie title
    constructor(activity: ResultActivity, binding: ResultBinding, context: ResultActivity) : this(0, binding, activity, context)

    // Searches the movie title on the web
    constructor(binding: ResultBinding, activity: ResultActivity, context: ResultActivity) : this(1, binding, activity, context)

    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                // The shared text is the string resource, a space, then the title currently shown
                // in binding.
                val text = activity.getString(R.string.i_see_the_movie_name) +
                        " " + binding.movieTitle.text
                if (text.isNotEmpty()) {
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    val chooser = Intent.createChooser(intent, null)
                    intent.putExtra(Intent.EXTRA_TEXT, text)
                    if (chooser.resolveActivity(context.packageManager) != null) {
                        context.startActivity(chooser)
                    }
                }
            }
            else -> {
                // The shown title, trimmed, is the query.
                val title = binding.movieTitle.text.toString().trim()
                var searchSubstring = ""
                if (title.isNotEmpty()) {
                    try {
                        // URLEncoder turns spaces into plus signs, so "Star Wars" becomes
                        // "Star+Wars".
                        searchSubstring = URLEncoder.encode(title, "utf-8")
                    } catch (e: UnsupportedEncodingException) {
                        // the query stays empty
                    }
                    searchSubstring = "https://www.google.com/search?q=" + searchSubstring
                }
                if (!searchSubstring.isBlank()) {
                    val searchIntent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(searchSubstring)
                    )
                    if (searchIntent.resolveActivity(context.packageManager) != null) {
                        context.startActivity(searchIntent)
                    }
                }
            }
        }
    }
}
