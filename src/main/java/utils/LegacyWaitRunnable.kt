package utils

import android.os.Handler
import ru.syronix.kinoscreen.MainActivity

/**
 * The wait for the uploaded image before API 23; the check script tells the two pages apart.
 */
class LegacyWaitRunnable(activity: MainActivity, handler: Handler) : WaitImageUploadRunnable(activity, handler)
