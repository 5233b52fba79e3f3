/*
 * Handles the onboarding forward and back buttons by moving the pager one page. A forward tap on
 * the last page stores false under "first_run" in the "settings" preferences and closes the
 * activity with RESULT_OK. Two private extensions read and write one SharedPreferences value by
 * dispatching on the reified type.
 */
package onboarding

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.view.View
import common.OnboardingBinding
import ru.syronix.kinoscreen.ui.activities.onboarding.OnboardingActivity

class PageNavClickListener(
    private val activity: OnboardingActivity,
    private val pagerBinding: OnboardingBinding,

    // 0 -> navigateForward
    // 1 -> navigateBack
    private val action: Int
) :
    View.OnClickListener {
        
    /**
     * Any action other than 0 is treated as back, not only 1.
     */
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                val currentPage: Int = activity.currentPage
                val lastPage: Int = activity.adapter.lastPage
                // lastPage is the adapter's last index, which is 6 for seven pages. On page 3 this
                // scrolls smoothly to page 4, and on page 6 it finishes.
                if (currentPage < lastPage) {
                    pagerBinding.pager.setCurrentItem(currentPage + 1, true)
                } else {
                    val sharedPreferences = activity.applicationContext
                        .getSharedPreferences("settings", Context.MODE_PRIVATE)
                    sharedPreferences.getPreference("first_run", true)
                    // apply updates the in-memory preferences at once and writes to disk
                    // asynchronously, so the click does not wait on storage before finish.
                    sharedPreferences.putPreference("first_run", false)
                    activity.setResult(Activity.RESULT_OK)
                    activity.finish()
                }
            }
            else -> {
                val currentPage: Int = activity.currentPage
                // Page 0 has no previous page, so the tap is ignored.
                if (currentPage <= 0) {
                    return
                }
                pagerBinding.pager.setCurrentItem(currentPage - 1, true)
            }
        }
    }

}

// Reads a preference of a supported type (Boolean, Int or String).
@Suppress("UNCHECKED_CAST")
private inline fun <reified T : Any> SharedPreferences.getPreference(key: String, defaultValue: T): T =
    when (T::class) {
        // T::class is known at the call site because T is reified. Any type other than these three
        // throws IllegalArgumentException.
        Boolean::class -> getBoolean(key, defaultValue as Boolean) as T
        Int::class -> getInt(key, defaultValue as Int) as T
        String::class -> getString(key, defaultValue as String) as T
        else -> throw IllegalArgumentException("\u041d\u0435\u043f\u043e\u0434\u0434\u0435\u0440\u0436\u0438\u0432\u0430\u0435\u043c\u044b\u0439 \u0442\u0438\u043f \u043f\u0440\u0435\u0434\u043f\u043e\u0447\u0442\u0435\u043d\u0438\u044f")
    }

// Writes a preference of a supported type (Boolean, Int or String) and applies it.
private inline fun <reified T : Any> SharedPreferences.putPreference(key: String, value: T) {
    val editor = edit()
    // This uses the same type dispatch as getPreference. An unsupported type throws before apply,
    // so nothing is written.
    when (T::class) {
        Boolean::class -> editor.putBoolean(key, value as Boolean)
        Int::class -> editor.putInt(key, value as Int)
        String::class -> editor.putString(key, value as String)
        else -> throw IllegalArgumentException("\u041d\u0435\u043f\u043e\u0434\u0434\u0435\u0440\u0436\u0438\u0432\u0430\u0435\u043c\u044b\u0439 \u0442\u0438\u043f \u043f\u0440\u0435\u0434\u043f\u043e\u0447\u0442\u0435\u043d\u0438\u044f")
    }
    editor.apply()
}
