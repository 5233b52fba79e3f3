// Stand-in for DivKit's overflow menu item click listener (renamed), which cannot be had here: DivKit is not served.
package actions

import android.view.View
import model.MenuItem

class MenuItemClickListener(
    val rootView: View?,
    val item: MenuItem,
    val resolver: Any?,
    val actionHandler: ActionHandler,
    val id: Int,
) : android.view.MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(menuItem: android.view.MenuItem): Boolean =
        actionHandler.handleAction(item, rootView, resolver)
}
