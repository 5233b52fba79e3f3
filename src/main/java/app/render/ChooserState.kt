/*
 * Switches the main activity between its image-source chooser and its web page, and reads the
 * onboarding flag from settings. The activity-bound constructor is required for setVisible and
 * showSearch, which cast owner to MainActivity; the context-only one serves isFirstLaunch.
 */
package app.render

import android.content.Context
import android.view.View
import ru.syronix.kinoscreen.ui.activities.MainActivity

/**
 * What the new main screen shows: the chooser of how to pick an image, or the search page.
 * Built on the activity it controls, or on a context only to read the first-launch setting.
 */
class ChooserState private constructor(val owner: Any?, private val context: Context) {
    constructor(owner: Any) : this(owner, owner as Context)
    /**
     * With this constructor owner is null, so setVisible and showSearch would throw on the cast;
     * use it only for isFirstLaunch.
     */
    constructor(context: Context) : this(null, context)

    /** Set once the chooser has been put away for a search. */
    var chooserHidden = false

    /** True until the onboarding has stored settings/first_run = false. */
    val isFirstLaunch: Boolean
        get() = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("first_run", true)

    /** Shows (true) or hides the search page. */
    fun setVisible(visible: Boolean) {
        (owner as MainActivity).binding.web.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /** With enable, the chooser comes back in place of the search page. */
    fun showSearch(enable: Boolean) {
        // A false argument changes nothing.
        if (!enable) return
        val activity = owner as MainActivity
        setVisible(false)
        // The chooser reappears only while searching is enabled; GONE otherwise also frees its
        // layout space.
        activity.binding.lvChooser.visibility = if (activity.searchEnabled) View.VISIBLE else View.GONE
        activity.settingsMenuItem?.isVisible = true
        chooserHidden = false
    }
}
