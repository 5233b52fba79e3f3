/*
 * Looks up the item layout's root frame, poster, rating text and rating icon once per inflated
 * view. The !! makes construction throw if any of these ids is missing from the layout.
 */
package app.ui.result

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.syronix.kinoscreen.R

class ResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val container: FrameLayout = itemView.findViewById<FrameLayout>(R.id.root)!!
    val posterImage: ImageView = itemView.findViewById<ImageView>(R.id.poster)!!
    val ratingText: TextView = itemView.findViewById<TextView>(R.id.rating_text)!!
    val ratingIcon: ImageView = itemView.findViewById<ImageView>(R.id.rating_icon)!!
}
