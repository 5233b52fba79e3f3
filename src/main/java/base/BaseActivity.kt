package base

import androidx.appcompat.app.AppCompatActivity

/**
 * The base of every activity of the app.
 */
open class BaseActivity : AppCompatActivity()
