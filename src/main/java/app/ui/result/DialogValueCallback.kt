/*
 * Forwards each received Boolean, which may be null, to the activity's UI thread as a
 * DispatchRunnable built from 9, the dialog, the value and the activity.
 */
package app.ui.result

import android.app.AlertDialog
import android.webkit.ValueCallback
import app.tasks.DispatchRunnable
import ru.syronix.kinoscreen.ui.activities.result.ResultActivity

class DialogValueCallback(val activity: ResultActivity, val dialog: AlertDialog) : ValueCallback<Boolean> {
    override fun onReceiveValue(value: Boolean?) {
        activity.runOnUiThread(DispatchRunnable(9, dialog, value, activity))
    }
}
