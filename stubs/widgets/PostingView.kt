// Stand-in for a renamed DivKit view, which cannot be had here: DivKit is not on the class path.
package widgets

import android.content.Context
import android.view.View

open class PostingView(context: Context) : View(context) {
    open fun onAction(kind: Int) {}
}
