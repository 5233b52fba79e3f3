// Stand-in for DivKit's overflow menu state (renamed), which cannot be had here: DivKit is not served.
package menus

import actions.ActionHandler
import binding.BindingContext
import model.MenuItem

class OverflowMenuData(
    val bindingContext: BindingContext,
    val items: List<MenuItem>,
    val actionHandler: ActionHandler,
)
