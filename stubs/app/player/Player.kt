// Stand-in for ExoPlayer's Format, Timeline.Period and queue updater (renamed Media3 internals), which cannot be had here: ExoPlayer is not on the class path.
package app.player

import app.analytics.EventDispatcher

class MediaFormat

class PeriodInfo {
    var uid: Any? = null
    var index: Int = -1
}

class QueueUpdater(val dispatcher: EventDispatcher)
