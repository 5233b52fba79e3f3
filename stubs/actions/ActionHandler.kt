// Stand-in for DivKit's DivActionHandler (renamed), which cannot be had here: DivKit is not served.
package actions

import android.view.View
import model.MenuItem

open class ActionHandler {
    open fun handleAction(item: MenuItem, view: View?, resolver: Any?): Boolean = false
}
