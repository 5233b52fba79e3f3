/*
 * Looks up a view by id and stops at the first child subtree that holds a match.
 */
package views

import android.view.View
import android.view.ViewGroup

/**
 * Finds a view of a bound layout by id.
 */
object ViewLookup {
    /**
     * Searches the children of the root (not the root itself), each with its whole subtree, and
     * returns the first match, or null.
     */
    fun find(id: Int, view: View): View? {
        // A view that is not a group has no children to search, so it gives null even when its own
        // id matches.
        if (view !is ViewGroup) return null
        for (i in 0 until view.childCount) {
            val found = view.getChildAt(i).findViewById<View>(id)
            if (found != null) return found
        }
        return null
    }
}
