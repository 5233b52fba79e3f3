/*
 * Robolectric tests of FunctionDispatcher. Kind 0 renders an ErrorViewState into an ErrorView, and
 * kind 1 binds an ErrorMonitor to a data binding's tag.
 */
package app.dispatch

import android.graphics.drawable.BitmapDrawable
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FunctionDispatcherTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @Test
    fun errorPanelDrawsCounterOrDetails() {
        val panel = ErrorView(FrameLayout(ctx))
        val render = FunctionDispatcher(panel, 0)
        fun counter(e: Int, w: Int, bg: Int): String {
            render(ErrorViewState(errorCount = e, warningCount = w))
            val text = panel.counterContainer!!.getChildAt(0) as TextView
            // Compares the counter's background bitmap with the drawable expected for that case.
            assertTrue((text.background as BitmapDrawable).bitmap.sameAs((ctx.getDrawable(bg) as BitmapDrawable).bitmap))
            return text.text.toString()
        }
        // The counter shows "errors/warnings" when both counts are non-zero, otherwise the single
        // non-zero count, and each case has its own background.
        assertEquals(listOf("3/2", "2", "4"), listOf(counter(3, 2, 0x7f08047b), counter(0, 2, 0x7f08047a), counter(4, 0, 0x7f08020f)))
        fun details(e: Int, w: Int) = render(ErrorViewState(true, e, w, "E", "W")).let { panel.detailsView!!.detailsText.text.toString() }
        // The details join the error and warning texts with a blank line and leave out a part
        // whose count is 0.
        assertEquals(listOf("E\n\nW", "E", "W"), listOf(details(1, 1), details(1, 0), details(0, 1)))
        // Showing the details removes the counter, and an all-zero state leaves the panel empty.
        assertNull(panel.counterContainer)
        render(ErrorViewState())
        assertEquals(0, panel.root.childCount)
    }

    @Test
    fun bindingMovesTheObserverToTheNewCollector() {
        val registry = ErrorRegistry()
        val holder = StateHolder().apply { this.registry = registry; observer = ErrorObserver { _, _ -> } }
        val ids = listOf("a", "b").map { tags.DataTag(it) }
        ids.forEach { FunctionDispatcher(ErrorMonitor(holder), 1)(binding.DataBinding(it, null)) }
        // After binding to "b" following "a", the observer is registered only under "b", so "a"
        // has none.
        assertEquals(listOf(setOf(), setOf(holder.observer)), ids.map { registry.collectorFor(it, null).observers })
    }
}
