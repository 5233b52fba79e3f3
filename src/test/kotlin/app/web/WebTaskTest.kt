/*
 * Runs WebTask of several kinds straight, outside any search, and checks what each one leaves
 * behind. The kinds are 15 (built through d6.i over a main-looper dispatcher), 99 (reporting to a
 * listener), 8 (against a tracking object), 16 (against a version client) and 17 (on a view), and
 * JsResultCallback is checked too. Work posted to the main looper runs only when its Robolectric
 * shadow is stepped or idled, so the tests do that before asserting.
 */
package app.web

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.FrameLayout
import kotlinx.coroutines.android.asCoroutineDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** WebTask's kinds outside the search flow, run as the libraries they come from post them. */
@RunWith(RobolectricTestRunner::class)
class WebTaskTest {
    /**
     * The main looper is paused, so posted tasks wait until runOneTask or idle runs them. This
     * lets the first test count how much a single looper task does.
     */
    private val looper = shadowOf(Looper.getMainLooper())
    /**
     * Handing this dispatcher a task posts it to the main looper, so the task waits for the looper
     * above.
     */
    private val main = Handler(Looper.getMainLooper()).asCoroutineDispatcher()

    @Test fun workerYieldsAfter16TasksAndSurvivesFailures() {
        val ran = ArrayList<Int>(); val failed = ArrayList<String?>()
        val t = Thread.currentThread(); val old = t.uncaughtExceptionHandler
        // A throwing runnable ends up at this thread's uncaught handler. Recording messages here
        // shows the failure while the other runnables go on, and finally puts the old handler
        // back.
        t.setUncaughtExceptionHandler { _, e -> failed.add(e.message) }
        try {
            // The factory gets d and the first task and wraps that task in a WebTask of kind 15.
            val d = d6.i(main, 1) { d, first -> WebTask(15, first, d) }
            for (n in 0 until 20) d.dispatch(d, Runnable { ran.add(n); if (n == 3) error("boom") })
            // Worked count: 20 runnables are dispatched, but one looper task runs only 0 to 15 and
            // then yields. The second looper task runs 16 to 19.
            looper.runOneTask()
            assertEquals((0 until 16).toList(), ran)
            looper.runOneTask()
            // Runnable 3 threw, yet 4 onward still ran, and its message was reported exactly once.
            assertEquals((0 until 20).toList() to listOf("boom"), ran to failed)
        } finally { t.uncaughtExceptionHandler = old }
    }

    @Test fun signalsAreJsonEmptyOrTheError() {
        val out = ArrayList<String>()
        val l = object : y3.a_2 {
            override fun onSignalsCollected(signals: String) { out += signals }
            override fun onSignalsCollectionFailed(error: String) { out += "failed $error" }
        }
        val s = U0.s_2()
        // Three runs on the same s: with nothing set the listener gets "", and once d is set it
        // gets the failure. After c gains an entry the JSON is expected even though d is still
        // "timeout".
        WebTask(99, l, s).run()
        s.d = "timeout"; WebTask(99, l, s).run()
        s.c["k"] = "v"; WebTask(99, l, s).run()
        assertEquals(listOf("", "failed timeout", "{\"k\":\"v\"}"), out)
    }

    @Test fun onlyRunningSpecsWithConstraintsAreTracked() {
        val proc = T0.c_2.Processor()
        proc.running["free"] = T0.c_2.WorkerWrapper(U0.o_2("free"))
        val fg = T0.c_2(T0.c_2.WorkManager(proc), W0.b_2(main), Q0.p_2.Tracker { true })
        // "free" is in the processor's running map and "gone" is not. idle runs anything both
        // tasks posted, and neither id may end up in the tracking collections.
        WebTask(8, "free", fg).run(); WebTask(8, "gone", fg).run()
        looper.idle()
        assertTrue(fg.i.isEmpty() && fg.j.isEmpty() && fg.constraintsMet.isEmpty())
    }

    @Test fun igniteVersionFallsBackWhenUnboundOrUnreadable() {
        val posted = ArrayList<Any>(); val sub: (Any) -> Unit = { posted.add(it) }
        w1.b_2.b.subscribers.add(sub)
        // Two cases, each posting once: unbound with readable JSON, and bound with text that is
        // not JSON. Both must leave k at false and "", so two posts are counted in the end.
        for ((bound, v) in listOf(false to "{\"version\":\"3\"}", true to "no json")) {
            val c = n1.b_2(object : n1.b_2.IgniteService { override fun version() = v })
            c.bound = bound
            WebTask(16, C3.a_2(), c).run()
            assertEquals(false to "", c.k!!.a to c.k!!.b)
        }
        w1.b_2.b.subscribers.remove(sub)
        assertEquals(2, posted.size)
    }

    @Test fun accessibilityFocusGoesToFrameChild() {
        val ctx = RuntimeEnvironment.getApplication()
        val am = shadowOf(ctx.getSystemService(AccessibilityManager::class.java))
        // Accessibility and touch exploration are switched on before the task runs. Focus is
        // expected on the frame's only child, not on the frame itself.
        am.setEnabled(true); am.setTouchExplorationEnabled(true)
        val child = View(ctx)
        WebTask(17, FrameLayout(ctx).apply { addView(child) }, null).run()
        assertTrue(child.isAccessibilityFocused)
    }

    @Test fun rawResultIsPassedUnchanged() {
        var got: String? = null
        // The callback gets the raw JSON text, quotes included, with no decoding.
        JsResultCallback({ s: String -> got = s }, 1).onReceiveValue("\"a\"")
        assertEquals("\"a\"", got)
    }
}
