// Stand-in for DivKit's error details card (DetailsViewGroup, renamed), which cannot be had here: DivKit is not served.
package app.dispatch

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView

class ErrorDetailsView(context: Context, onClose: () -> Unit, onCopy: () -> Unit) : LinearLayout(context) {
    val detailsText = TextView(context)

    init {
        orientation = VERTICAL
        addView(TextView(context).apply {
            text = "Close"
            setOnClickListener { onClose() }
        })
        addView(TextView(context).apply {
            text = "Copy"
            setOnClickListener { onCopy() }
        })
        addView(detailsText)
    }
}
