// Stand-in for ExoPlayer's MediaPeriodQueueTracker.findCurrentPlayerMediaPeriodInQueue (renamed Media3 internal), which cannot be had here: ExoPlayer is not on the class path.
package app.tracking

import app.analytics.EventDispatcher
import app.player.PeriodInfo
import app.source.PeriodId
import com.google.common.collect.ImmutableList

object MediaPeriodQueue {
    @JvmStatic
    fun resolveCurrent(session: EventDispatcher.Session, queue: ImmutableList<*>?, playingId: PeriodId?, period: PeriodInfo?): PeriodId? {
        val index = session.currentPeriodIndex
        val uid = session.getCurrentTimeline().getOrNull(index)
        period?.uid = uid
        period?.index = index
        if (uid == null) return null
        queue?.forEach { if (it is PeriodId && it.periodUid == uid) return it }
        if (queue.isNullOrEmpty() && playingId?.periodUid == uid) return playingId
        return null
    }
}
