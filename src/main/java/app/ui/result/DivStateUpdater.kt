package app.ui.result

import android.content.Context
import android.widget.ImageView
import java.util.Collections
import l4.c_2
import s4.q_2
import v5.t2_2

/**
 * Fields mean different things per constructor. flush and update need the q_2 form: owner is a q_2
 * and pendingScopes an ArrayList of c_2.
 */
class DivStateUpdater {
    val owner: Any
    var expanded = false
    var isDirty: Boolean
    val pendingScopes: Any?

    var pendingState: Any? = null

    constructor(owner: q_2) {
        this.owner = owner
        isDirty = true
        pendingScopes = mutableListOf<c_2>()
    }

    constructor(context: Context, text: String, callback: Any, expanded: Boolean, dirty: Boolean) {
        owner = callback
        pendingScopes = context
        pendingState = text
        this.expanded = expanded
        isDirty = dirty
    }

    /**
     * Adapter form (the poster helper of the result list): pendingScopes is the poster view or null.
     * expanded is true only if posterAvailability holds true for url. isDirty is true if url has any
     * entry. A null map gives false for both.
     */
    constructor(adapter: ResultAdapter, url: String) {
        owner = adapter
        pendingState = url
        pendingScopes = adapter.holder?.posterImage
        expanded = adapter.posterAvailability?.get(url) == true
        isDirty = adapter.posterAvailability?.containsKey(url) ?: false
    }

    /** Adapter form: the poster url ("" in the other forms). */
    val posterKey: String
        get() = if (owner is ResultAdapter) pendingState as? String ?: "" else ""

    /** Adapter form: the poster view (null in the other forms). */
    val posterView: ImageView?
        get() = pendingScopes as? ImageView

    // Applies the pending state to the view and clears the collected paths
    fun flush() {
        (pendingState as t2_2?)?.let {
            val view = owner as q_2
            if (it.b != view.stateId) {
                val stateId = it.b
                val temporary = isDirty
                synchronized(view.K) {
                    // A state id of -1 is never applied.
                    if (stateId != -1L) {
                        view.bindOnAttachRunnable?.a = null
                        view.t(stateId, temporary)
                    }
                }
            } else if (view.childCount > 0) {
                val component = view.viewComponent.d()
                var paths: List<c_2> = pendingScopes as ArrayList<c_2>
                // The component gets a copy, because the list is cleared right below.
                if (paths is MutableList<*>) {
                    paths = Collections.unmodifiableList(ArrayList(paths))
                }
                component.a(it, paths, view.expressionResolver)
            }
            pendingState = null
            isDirty = true
            (pendingScopes as ArrayList<*>).clear()
        }
    }

    // Collects the path for the given state and stores the selected states
    fun update(state: t2_2, scopes: c_2, applyExtra: Boolean) {
        val paths = listOf(scopes)
        val current = pendingState as t2_2?
        if (current != null && state != current) {
            pendingState = null
            isDirty = true
            (pendingScopes as ArrayList<*>).clear()
        }
        pendingState = state
        // isDirty stays true only if every update since the last flush had applyExtra set.
        isDirty = isDirty && applyExtra
        (pendingScopes as ArrayList<c_2>).addAll(paths)
        val view = owner as q_2
        for (path in paths) {
            val stateManager = view.div2Component.p()
            val tag = view.divTag.a
            val stateId = path.c()
            val states = path.b
            val varName = if (states.isEmpty()) null else states.last().second
            // Paths without an id or without states are skipped.
            if (stateId != null && varName != null) {
                // Both writes happen under one lock, so readers see them together.
                synchronized(stateManager.d) {
                    (stateManager.c as B4.e_2).f(tag, stateId, varName)
                    // Only updates without applyExtra are recorded in the map keyed by tag and
                    // state id.
                    if (!applyExtra) {
                        val cached = (stateManager.b as U0.e_2).c as MutableMap<Pair<String, String>, String>
                        cached[Pair(tag, stateId)] = varName
                    }
                }
            }
        }
        // While expanded, updates pile up until flush is called.
        if (!expanded) flush()
    }
}
