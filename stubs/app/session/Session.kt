// Stand-in for ExoPlayer's DRM session event dispatch (renamed Media3 internals), which cannot be had here: ExoPlayer is not on the class path.
package app.session

import app.source.PeriodId

class EventContext(val windowIndex: Int, val periodId: PeriodId?)

interface SessionListener {
    fun onSessionError(windowIndex: Int, periodId: PeriodId?, error: Exception?)
}
