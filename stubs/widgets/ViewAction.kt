// Stand-in for a renamed DivKit Runnable, which cannot be had here: DivKit is not on the class path.
package widgets

class ViewAction(val view: PostingView, val kind: Int) : Runnable {
    override fun run() = view.onAction(kind)
}
