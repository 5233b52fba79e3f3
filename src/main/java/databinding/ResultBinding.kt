package databinding

import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * The views of the old activity_result layout.
 */
class ResultBinding(
    val root: ConstraintLayout,
    val btnBack: ImageButton,
    val btnReport: ImageButton,
    val btnSearch: Button,
    val btnShare: Button,
    val btnTryAgain: Button,
    val clRoot: ConstraintLayout,
    val flPoster: FrameLayout,
    val flPosterPreview: FrameLayout,
    val flRating: FrameLayout,
    val ivGlow: AppCompatImageView,
    val ivNotFound: AppCompatImageView,
    val ivPoster: ImageView,
    val ivPosterFS: ImageView,
    val ivRating: AppCompatImageView,
    val ivStrip: AppCompatImageView,
    val llRating: LinearLayout,
    val tvRating: TextView,
    val tvTitle: TextView
)
