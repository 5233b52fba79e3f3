/*
 * Robolectric tests of WebViewController's registry of runtimes and of DivStateUpdater. A runtime
 * is registered under a path, and createRuntime builds or returns one for a new path on top of a
 * base. Failures and warnings go to the shared errors object, whose lists the tests read.
 * DivStateUpdater collects state updates and applies them to the div view only on flush.
 */
package app.web

import actions.TargetAction
import app.common.WebController
import app.ui.result.DivStateUpdater
import com.velvovik.adapters.exchange.rendering.sdk.calendar.a_2 as Vars
import l4.c_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import s4.q_2
import v5.t2_2

/** WebViewController's runtime registry and DivStateUpdater's DivKit form, as DivKit drives them. */
@RunWith(RobolectricTestRunner::class)
class RuntimeRegistryTest {
    private val errors = B4.d_2()
    private val store = WebViewController(WebController(U0.i(null, J1.c_2(), T.m_2()), 0), errors)
    /**
     * Every runtime made here carries the given vars and a TargetAction on the store, so the tests
     * tell runtimes apart by their vars.
     */
    private fun rt(vars: Any?) = a4.c_2(a4.b_2(vars, WebController(null, 0), errors, TargetAction(store, 0)), vars, null, null)

    @Test fun childRuntimeDeclaresFilesOverItsBase() {
        val root = rt("rootVars"); val decl = K4.p_2()
        // Registering under "root_runtime_path" marks the root that createRuntime falls back to.
        store.registerRuntime(root, "root_runtime_path")
        // The child's variables sit on top of the root's: the parent is the root's vars, and the
        // declared list holds decl.
        val child = store.createRuntime("c/0", "c", arrayListOf(decl), null)!!
        val vars = child.b as Vars
        assertEquals("rootVars" to listOf<Any?>(decl), vars.parent to vars.declared)
        assertSame(store, (child.a.d as TargetAction).target)
        // A path under an existing runtime with no declarations gets that same runtime back, not a
        // new one.
        assertSame(child, store.createRuntime("c/0/x", "c/0", null, null))
        // Both runtimes are in the set in creation order, and the child can be looked up again by
        // its key.
        assertEquals(listOf(root, child), (store.runtimes as Set<*>).toList())
        assertSame(child, (store.runtimesById as Map<*, *>)[child.a])
    }

    @Test fun baseIsParentThenPathThenRootElseError() {
        // With nothing registered there is no base, so null is returned and exactly one error is
        // recorded.
        assertNull(store.createRuntime("a", "p", null, null))
        assertEquals("Root runtime is not specified.", errors.b.single().message)
        val root = rt(0); val atP = rt(1); val parent = rt(2)
        store.registerRuntime(root, "root_runtime_path"); store.registerRuntime(atP, "p")
        // An explicit parent wins over a runtime registered at the parent path, and that runtime
        // wins over the root.
        assertSame(parent, store.createRuntime("a", "p", null, parent))
        assertSame(atP, store.createRuntime("b", "p", null, null))
        assertSame(root, store.createRuntime("c", "q", null, null))
    }

    @Test fun localVariablesWarnOnce() {
        var notified = 0
        errors.e.add { _, _ -> notified++ }
        // Of three reports, one null and two non-null, exactly one warning is stored and one
        // listener call is made, and nothing goes to the error list.
        for (v in listOf(null, listOf(1), listOf(2))) store.reportLocalVariables(v5.w1_2(v))
        assertEquals(listOf(1, 1, 0), listOf(errors.d.size, notified, errors.b.size))
    }

    @Test fun stateUpdatesPileUpThenSwitch() {
        val cache = B4.e_2(); val temp = U0.e_2()
        // A div view whose state manager writes to temp and cache, so the test can read back what
        // each one stored.
        val view = q_2(RuntimeEnvironment.getApplication(), q_2.DivTag("t"), q_2.Div2Component(q_2.StateManager(temp, cache)))
        view.bindOnAttachRunnable = q_2.BindOnAttachRunnable {}
        view.stateId = 3
        val u = DivStateUpdater(view)
        val p = c_2(5, listOf("d" to "on")); val q = c_2(5, listOf("d" to "on", "e" to "off")); val e = c_2(5, listOf())
        // This update, made before expanded is set, shows up nowhere in the checks below.
        u.update(t2_2(-1), p, true)
        u.expanded = true
        u.update(t2_2(5), p, true); u.update(t2_2(5), q, false)
        // Updates only pile up, so the view keeps state 3 until flush.
        assertEquals(3L, view.stateId)
        u.flush()
        // Flush applies state 5 as a state that is not temporary.
        assertEquals(5L to false, view.stateId to view.temporary)
        assertNull(view.bindOnAttachRunnable!!.a)
        // Each stored path is the state id followed by division and state pairs. "d" is "on" at
        // 5/d, and "e", nested under d's "on", is at 5/d/on/e.
        assertEquals(mapOf(("t" to "5/d") to "on", ("t" to "5/d/on/e") to "off"), cache.states)
        // Only the nested path also lands in temp.
        assertEquals(mapOf(("t" to "5/d/on/e") to "off"), temp.c)
        // Once the view has a child, the next batch appears in the component's switched list.
        view.addView(android.view.View(view.context))
        val s5 = t2_2(5)
        u.update(t2_2(4), q, true); u.update(s5, p, true); u.update(s5, e, true)
        u.flush()
        // The batch is recorded as one entry for s5 with p then e in order, and the update for
        // state 4 does not appear.
        assertEquals(listOf(s5 to listOf(p, e)), view.viewComponent.d().switched)
    }
}
