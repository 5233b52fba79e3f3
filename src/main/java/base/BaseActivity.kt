/*
 * A common parent activity whose companion holds one process-wide setting.
 */
package base

import androidx.appcompat.app.AppCompatActivity

/**
 * The base of every activity of the app.
 */
open class BaseActivity : AppCompatActivity() {
    companion object {
        /** The log level of the web search; read where the search logs. */
        var level = 0
    }
}
