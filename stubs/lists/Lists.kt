// Stand-in for renamed RecyclerView helpers (an adapter that knows its RecyclerView, and a scroll helper), which cannot be had here: their library is not on the class path.
package lists

import androidx.recyclerview.widget.RecyclerView

abstract class ScrollingAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var recyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }
}

class ScrollHelper(val recyclerView: RecyclerView, val adapter: ScrollingAdapter)
