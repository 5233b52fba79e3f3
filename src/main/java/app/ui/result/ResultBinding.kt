package app.ui.result

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The views of the new result screen (layout ko_activity_result). */
class ResultBinding(
    val root: View,
    val selectedImage: ImageView,
    val movieTitle: TextView,
    val movies: RecyclerView,
    val btnBack: Button
)
