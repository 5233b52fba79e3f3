/*
 * One click listener serves many views: the action id given at construction picks the case, and
 * the target is cast to the type that case expects each time a click arrives. A mismatched pair of
 * action id and target type only fails, with a ClassCastException, when the view is clicked. Most
 * cases act on state owned by the target, such as toggling visibility, password masking or
 * dropdowns, or building and showing a popup menu. Any action id outside 0 to 17 falls through to
 * the last branch. Case 0 is installed on the error counter built by FunctionDispatcher case 0.
 */
package app.dispatch

import android.os.Handler
import android.os.Looper
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu

import actions.ActionHandler
import actions.MenuItemClickListener

import binding.BindingContext

import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.chartboost.sdk.impl.o5
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.TextInputLayout
import com.inmobi.media.O6_2
import com.inmobi.media.k2_2
import com.inmobi.media.o8
import com.yandex.mobile.ads.features.debugpanel.ui.IntegrationInspectorActivity

import logging.Log

import menus.OverflowMenuData

import model.MenuItem

import onboarding.OnboardingBinding

import ru.syronix.kinoscreen.ui.activities.result.ResultActivity

import widgets.SelectView

/**
 * Consolidates many tiny `View.OnClickListener` bodies into one class.
 * `actionId` selects the behaviour; `target` carries the original receiver.
 */
class ClickDispatcher(
    val target: Any,
    val actionId: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        val t = target
        when (actionId) {
            0 -> {
                val h = t as ErrorView
                val holder = h.stateHolder
                // The copy keeps every other field of the current state and only turns showDetails
                // on, so tapping the error counter asks for the details view.
                holder.update((holder.value as ErrorViewState).copy(showDetails = true))
            }
            1 -> {
                // The target may be any zero-argument function; its return value is discarded.
                val action = t as () -> Any?
                action.invoke()
            }
            2 -> {
                val a = t as ResultActivity
                // Going through the back-press dispatcher lets any registered
                // OnBackPressedCallback handle the click before the default back behaviour.
                a.onBackPressedDispatcher.onBackPressed()
            }
            3 -> {
                val picker = t as SelectView
                // The focus tracker is handed over only when it is non-null.
                picker.focusTracker?.let { com.yandex.div.core.dagger.a_2.y(picker, it) }
                val d = picker.popup
                // Moving the selection to the first item after any headers makes a reopened popup
                // start from the top of its list.
                d.listView?.setSelectionAfterHeaderView()
                d.show()
            }
            4 -> {
                MaxNativeAdView.b(t as MaxNativeAd, view)
            }
            5 -> {
                val r = t as com.velvovik.adapters.exchange.api.rendering.g_2
                r.k = 2
                r.e()
            }
            6 -> {
                val h = t as StateHolder
                val web = h.webView as com.velvovik.adapters.exchange.rendering.views.webview.k_2
                val ctx = web.context
                val methods = com.velvovik.adapters.exchange.rendering.sdk.b_2(
                    ctx,
                    h.mraidController as com.velvovik.adapters.exchange.rendering.views.webview.mraid.c_2,
                    web,
                )
                // The method object is built even with no context; only the main-thread post is
                // skipped, and the calendar handler's c() runs in both branches.
                if (ctx == null) {
                    Log.error("d", "Context is null")
                } else {
                    // Posting to the main looper runs the task on the UI thread after this click
                    // handler has returned.
                    Handler(Looper.getMainLooper())
                        .post(com.velvovik.adapters.exchange.rendering.mraid.methods.a_2(methods, 0))
                }
                (h.calendarHandler as com.velvovik.adapters.exchange.rendering.sdk.calendar.a_2).c(web)
            }
            7 -> {
                val v = t as TextView
                // An INVISIBLE view counts as not GONE, so it becomes GONE rather than VISIBLE.
                if (v.visibility == View.GONE) v.visibility = View.VISIBLE else v.visibility = View.GONE
            }
            8 -> {
                val c = t as com.velvovik.adapters.exchange.rendering.views.c_2
                // When b is 1 it calls a(2); for any other b, for example 0 or 2, it calls a(1).
                if (c.b == 1) c.a(2) else c.a(1)
            }
            9 -> {
                val dp = t as MaterialDatePicker<*>
                // The picker's fields are private: a click on its header toggle runs the picker's
                // own listener, which enables confirm by the selection, toggles the button,
                // flips the input mode, updates the toggle's description and restarts the picker.
                // The input mode (p) flips between 0 and 1; any value other than 1 becomes 1.
                dp.view?.findViewById<View>(com.google.android.material.R.id.mtrl_picker_header_toggle)
                    ?.performClick()
            }
            10 -> {
                val f = t as TextInputLayout
                val et = f.editText
                // With no edit text, neither the clear nor the icon refresh (q()) happens.
                if (et != null) {
                    et.text?.clear()
                    // The end icon's drawable state is refreshed after the clear so the icon
                    // matches the now-empty text.
                    f.refreshEndIconDrawableState()
                }
            }
            11 -> {
                val f = t as TextInputLayout
                // Shows the dropdown of the layout's AutoCompleteTextView, or hides it when shown.
                (f.editText as? AutoCompleteTextView)?.let {
                    if (it.isPopupShowing) {
                        it.dismissDropDown()
                    } else {
                        it.requestFocus()
                        it.showDropDown()
                    }
                }
            }
            12 -> {
                val f = t as TextInputLayout
                val et = f.editText
                if (et != null) {
                    // selectionEnd is -1 when there is no selection. The value is saved before the
                    // swap and restored only when it is 0 or more.
                    val cursor = et.selectionEnd
                    val current = f.editText
                    // Masked text becomes plain. Anything else becomes masked, including a field
                    // with a non-password transformation.
                    if (current != null && current.transformationMethod is PasswordTransformationMethod) {
                        f.editText!!.transformationMethod = null
                    } else {
                        f.editText!!.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    if (cursor >= 0) f.editText!!.setSelection(cursor)
                    f.refreshEndIconDrawableState()
                }
            }
            // Cases 13 to 16 and the fallback each pass the target and the clicked view to a
            // static method on the target's own class.
            13 -> O6_2.a(t as O6_2, view)
            14 -> k2_2.a(t as k2_2, view)
            15 -> o8.a(t as o8, view)
            16 -> IntegrationInspectorActivity.d(t as IntegrationInspectorActivity, view)
            17 -> {
                val ob = t as OnboardingBinding
                // The popup is anchored to the clicked view with bottom-left gravity.
                val popup = PopupMenu(view.context, view, Gravity.BOTTOM or Gravity.LEFT)
                (ob.overflowMenu as OverflowMenuData?)?.let { state ->
                    val context = state.bindingContext as BindingContext
                    val rootView = context.rootView
                    val menu = popup.menu
                    for (item in state.items as List<MenuItem>) {
                        // The size before add is the index the new item receives, so the listeners
                        // get ids 0, 1, 2 and so on in list order.
                        val id = menu.size()
                        val resolver = context.resolver
                        // Each title is evaluated with the binding context's resolver when the
                        // menu is built, not when it was declared.
                        val title = item.text.evaluate(resolver) as CharSequence
                        menu.add(title)
                            .setOnMenuItemClickListener(
                                MenuItemClickListener(
                                    rootView,
                                    item,
                                    resolver,
                                    state.actionHandler as ActionHandler,
                                    id,
                                )
                            )
                    }
                }
                // When overflowMenu is null, the popup is still shown, with no items.
                popup.show()
            }
            else -> o5.a(t as o5, view)
        }
    }
}
