package databinding

import android.webkit.WebView
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * The views of the old activity_main layout.
 */
class ActivityMainBinding(
    val root: ConstraintLayout,
    val btnCancelSearch: ImageButton,
    val btnSelect: Button,
    val btnSettings: ImageButton,
    val ivWaiting: AppCompatImageView,
    val lvSelect: LinearLayout,
    val tvCancelSearch: TextView,
    val tvSelect: TextView,
    val wvBrowser: WebView
)
