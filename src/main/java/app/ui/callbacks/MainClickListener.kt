/*
 * Switches MainActivity's search type on click: kind 0 selects type 2, and any other kind selects
 * type 3.
 */
package app.ui.callbacks

import android.view.View
import ru.syronix.kinoscreen.ui.activities.MainActivity

internal class MainClickListener(
    private val activity: MainActivity,
    private val kind: Int
): View.OnClickListener {
    override fun onClick(v: View) {
        if (kind == 0) {
            activity.setSearchType(2)
        } else {
            activity.setSearchType(3)
        }
    }

}
