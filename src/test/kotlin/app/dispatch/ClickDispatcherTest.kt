/*
 * Robolectric tests of ClickDispatcher, whose integer kind picks the action a click takes on the
 * target object. They cover the error counter opening its details, the end icons of a text field,
 * a visibility toggle and the input-mode toggle of a date picker.
 */
package app.dispatch

import android.text.method.PasswordTransformationMethod as Password
import android.view.View
import android.widget.*
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.R
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ClickDispatcherTest {
    /**
     * A real activity under a Material theme, which TextInputLayout and the date picker need.
     */
    private val act = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        .apply { setTheme(R.style.Theme_MaterialComponents_Light) }

    /**
     * A fresh, unattached View is passed as the click source, so the outcome depends only on
     * target and kind.
     */
    private fun click(target: Any, kind: Int) = ClickDispatcher(target, kind).onClick(View(act))

    @Test
    fun errorCounterOpensTheDetails() {
        val model = ErrorModel(ErrorViewState())
        val panel = ErrorView(FrameLayout(act))
        // State moves in a loop: panel updates are written back into the model, and each new model
        // state is stored on the panel and rendered by FunctionDispatcher kind 0.
        panel.stateHolder.onUpdate = { model.updateViewState(it as ErrorViewState) }
        model.observers += { panel.stateHolder.value = it; FunctionDispatcher(panel, 0)(it) }
        // Kind 0 gives the model one error list and one warning list.
        DispatchLambda(model, 0)(listOf(Exception("e")), listOf(Exception("w")))
        (panel.counterContainer!!.getChildAt(0) as TextView).performClick()
        // Clicking the counter text swaps the counter for the details view, so the root ends up
        // with a single child.
        assertEquals(1, panel.root.childCount)
        // The details list the errors, then a blank line, then the warnings, with each item
        // written as " - " plus its message.
        assertEquals("Last 25 errors:\n - e\n\nLast 25 warnings:\n - w", panel.detailsView!!.detailsText.text.toString())
    }

    @Test
    fun textFieldEndIcons() {
        val edit = AutoCompleteTextView(act).apply { setText("secret"); setSelection(3) }
        val field = TextInputLayout(act).apply { addView(edit) }
        // Kind 12 toggles password masking. The first click masks the text and keeps the cursor at
        // 3, the second unmasks it, and kind 10 then clears the text.
        click(field, 12)
        assertEquals(true to 3, (edit.transformationMethod is Password) to edit.selectionEnd)
        click(field, 12); click(field, 10)
        assertEquals(null to "", edit.transformationMethod to edit.text.toString())
        // Kind 11 opens the dropdown. That needs an adapter and a field that is attached and
        // shown, which is why setContentView comes first.
        edit.setAdapter(ArrayAdapter(act, android.R.layout.simple_list_item_1, listOf("a")))
        act.setContentView(field)
        click(field, 11)
        assertTrue(edit.isPopupShowing)
    }

    @Test
    fun togglesFlipVisibilityAndInputMode() {
        val text = TextView(act).apply { visibility = View.INVISIBLE }
        // Kind 7 treats INVISIBLE like VISIBLE, so the first click gives GONE and the second gives
        // VISIBLE.
        assertEquals(listOf(View.GONE, View.VISIBLE), (1..2).map { click(text, 7); text.visibility })
        val picker = MaterialDatePicker.Builder.datePicker().build()
        picker.show(act.supportFragmentManager, "d")
        // Runs the dialog's pending show so that its view exists before the click.
        ShadowLooper.idleMainLooper()
        // Kind 9 switches the picker's input mode, which shows as its header toggle becoming
        // checked.
        click(picker, 9)
        assertTrue(picker.requireView().findViewById<CheckableImageButton>(R.id.mtrl_picker_header_toggle).isChecked)
    }
}
