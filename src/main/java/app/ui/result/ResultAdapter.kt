/*
 * Shows an optional array of MovieInfo in a RecyclerView, inflating the next-movie item layout for
 * each row. Binding sets the holder field and builds a DivStateUpdater that reads poster state for
 * the item's url from posterAvailability. It then shows a placeholder poster and either starts a
 * text load or posts a DeferredTask on the poster view. A numeric rating picks one of three icons
 * and is shown beside it.
 */
package app.ui.result

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.tasks.DeferredTask
import app.util.AppUtils
import models.MovieInfo
import ru.syronix.kinoscreen.R

class ResultAdapter(val context: Context, val items: Array<MovieInfo>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var holder: ResultViewHolder? = null

    /** Poster url -> whether it has a poster (false for the no-poster url); filled by DispatchLambda 3. */
    var posterAvailability: MutableMap<String, Boolean>? = null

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
        // Set first: the DivStateUpdater built below takes its poster view from holder, so this
        // row's image is the one used.
        holder = viewHolder as ResultViewHolder
        (items?.get(i))?.let { movieInfo ->
            val imageUrl = movieInfo.posterUrl
            val loader = DivStateUpdater(this, imageUrl)
            var placeholder: Drawable? = null
            try {
                placeholder = ContextCompat.getDrawable(context, R.drawable.movie_standart_film_avatar)
            } catch (e: Resources.NotFoundException) {
                // no placeholder
            }
            val posterImage = loader.pendingScopes as ImageView?
            posterImage?.setImageDrawable(placeholder)
            // isDirty means the url already has an entry. A true entry posts a DeferredTask, a
            // false one keeps the placeholder, and no entry starts the load.
            if (loader.isDirty) {
                if (loader.expanded && posterImage != null) {
                    posterImage.post(DeferredTask(loader, 10))
                }
            } else {
                AppUtils.loadText(imageUrl, LoadCallback(loader, 3))
            }
            holder?.run {
                // A non-numeric rating hides the whole container. Numbers are shown through
                // Double.toString, so "7" appears as "7.0".
                val rating = movieInfo.rating.toDoubleOrNull()
                if (rating != null) {
                    var ratingDrawable: Drawable? = null
                    try {
                        ratingDrawable = ContextCompat.getDrawable(
                                context,
                                when {
                                    // Icon bands: 6.6 and above is high, 3.3 up to 6.6 is middle,
                                    // and lower values are low, so 5.0 gets middle.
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
                container.visibility = if (rating != null) View.VISIBLE else View.GONE
            }
        }
    }
}
