// Stand-in for DivKit's Div2View, which cannot be had here: renamed DivKit internal.
package s4

import android.content.Context
import android.widget.FrameLayout

class q_2(context: Context, @JvmField val divTag: DivTag, @JvmField val div2Component: Div2Component) :
    FrameLayout(context) {
    @JvmField val K = Any()
    @JvmField var bindOnAttachRunnable: BindOnAttachRunnable? = null
    @JvmField var stateId: Long = -1L
    @JvmField var temporary: Boolean = false
    @JvmField var expressionResolver: Any? = null
    @JvmField val viewComponent = ViewComponent()

    fun t(stateId: Long, temporary: Boolean) {
        this.stateId = stateId
        this.temporary = temporary
    }

    class DivTag(@JvmField val a: String)

    class BindOnAttachRunnable(@JvmField var a: Runnable?)

    class ViewComponent {
        private val switcher = StateSwitcher()

        fun d(): StateSwitcher = switcher
    }

    class StateSwitcher {
        val switched = ArrayList<Pair<v5.t2_2, List<l4.c_2>>>()

        /**
         * Only records the state and paths and ignores the resolver, while DivKit's switcher
         * rebinds the views to the new state.
         */
        fun a(state: v5.t2_2, paths: List<l4.c_2>, resolver: Any?) {
            switched.add(Pair(state, paths))
        }
    }

    class Div2Component(private val stateManager: StateManager) {
        fun p(): StateManager = stateManager
    }

    class StateManager(@JvmField val b: U0.e_2, @JvmField val c: B4.e_2) {
        @JvmField val d = Any()
    }
}
