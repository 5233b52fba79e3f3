package databinding

import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * The views of the new main layout.
 */
class MainBinding(
    val root: ConstraintLayout,
    val btnFirst: ImageButton,
    val btnSecond: ImageButton,
    val ivImage: ImageView,
    val loadingIcon: ImageView,
    val lvChooser: LinearLayout,
    val lvNoConnection: LinearLayout,
    val textMessage: TextView,
    val web: WebView
)
