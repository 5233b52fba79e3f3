// Stand-in for DivKit's SelectView (renamed), which cannot be had here: DivKit is not served.
package widgets

import android.content.Context
import android.widget.ListPopupWindow
import android.widget.TextView

open class SelectView(context: Context) : TextView(context) {
    var focusTracker: Any? = null
    val popup = ListPopupWindow(context).also { it.anchorView = this }
}
