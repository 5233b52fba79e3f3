package app.ui.result

import B4.LoadCallback
import E2.ViewPostRunnable
import H6.MovieInfo
import M0.y_2
import W5.q_2
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import ru.syronix.kinoscreen.R

class ResultAdapter(val context: Context, val items: Array<MovieInfo>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var holder: ResultViewHolder? = null

    var states: MutableMap<Any?, Any?>? = null

    /**
     * A null array shows no rows.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder = ResultViewHolder(
            LayoutInflater.from(context)
                    .inflate(
                            R.layout.layout_next_movie_item,
                            parent,
                            false
                    )
    )

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        // This must come before building the DivStateUpdater, which reads holder for the poster
        // view.
        holder = viewHolder as ResultViewHolder
        (items?.get(i))?.let { movieInfo ->
            val imageUrl = movieInfo.imageUrl
            val loader = DivStateUpdater(this, imageUrl)
            var placeholder: Drawable? = null
            try {
                placeholder = J.d_2.getDrawable(context, R.drawable.movie_standart_film_avatar)
            } catch (e: Resources.NotFoundException) {
                // no placeholder
            }
            val posterImage = loader.pendingScopes as ImageView?
            posterImage?.setImageDrawable(placeholder)
            // Known urls are never reloaded. Only those marked true get the posted runnable.
            if (loader.isDirty) {
                if (loader.expanded && posterImage != null) {
                    posterImage.post(ViewPostRunnable(loader, 10))
                }
            } else {
                y_2.w0(imageUrl, LoadCallback(loader, 3))
            }
            holder?.run {
                val rating = q_2.c0(movieInfo.rating)
                if (rating != null) {
                    var ratingDrawable: Drawable? = null
                    try {
                        ratingDrawable = J.d_2.getDrawable(
                                context,
                                when {
                                    // 7.1 gets the high icon, 5.0 the middle, and 2.0 the low.
                                    // Exactly 6.6 counts as high.
                                    rating >= 6.6 ->
                                        R.drawable.ic_rating_hight
                                    rating >= 3.3 ->
                                        R.drawable.ic_rating_middle
                                    else -> R.drawable.ic_rating_low
                                }
                        )
                    } catch (e: Resources.NotFoundException) {
                        // no icon
                    }
                    ratingIcon.setImageDrawable(ratingDrawable)
                    ratingText.text = rating.toString()
                }
                // Rows without a rating are hidden rather than left showing recycled values.
                container.visibility = if (rating != null) View.VISIBLE else View.GONE
            }
        }
    }
}
