// Stand-in for ExoPlayer's analytics collector and its format events (renamed Media3 internals), which cannot be had here: ExoPlayer is not on the class path.
package app.analytics

import android.os.SystemClock
import app.decoder.ReuseEvaluation
import app.player.MediaFormat
import app.player.PeriodInfo
import app.session.SessionListener
import app.source.LoadData
import app.source.PeriodId
import com.google.common.collect.ImmutableList

data class AudioFormatEvent(val eventTime: EventDispatcher.EventTime, val format: MediaFormat, val evaluation: ReuseEvaluation?)

data class VideoFormatEvent(val eventTime: EventDispatcher.EventTime, val format: MediaFormat, val evaluation: ReuseEvaluation?)

open class EventDispatcher(val session: Session) : SessionListener {

    interface Session {
        val currentPeriodIndex: Int
        fun getCurrentTimeline(): List<Any>
    }

    data class EventTime(val realtimeMs: Long, val windowIndex: Int, val periodId: PeriodId?)

    fun interface Listener {
        fun onEvent(eventTime: EventTime, eventId: Int, event: Any?)
    }

    class QueueTracker {
        var queue: ImmutableList<*> = ImmutableList.of<Any>()
        var playingId: PeriodId? = null
        var readingId: PeriodId? = null
        var currentId: PeriodId? = null
        val period = PeriodInfo()
        val timelines = LinkedHashMap<PeriodId, List<Any>>()

        fun update(timeline: List<Any>) {
            timelines.clear()
            for (id in queue.filterIsInstance<PeriodId>() + listOfNotNull(playingId, readingId, currentId)) {
                if (id.periodUid in timeline) timelines[id] = timeline
            }
        }
    }

    val queueTracker = QueueTracker()
    val listeners = ArrayList<Listener>()

    fun currentEventTime(): EventTime =
        EventTime(SystemClock.elapsedRealtime(), session.currentPeriodIndex, queueTracker.readingId)

    fun send(eventTime: EventTime, eventId: Int, event: Any?) {
        for (listener in listeners) listener.onEvent(eventTime, eventId, event)
    }

    fun onLoadEvent(windowIndex: Int, periodId: PeriodId?, data: LoadData?) =
        send(EventTime(SystemClock.elapsedRealtime(), windowIndex, periodId), 1004, data)

    override fun onSessionError(windowIndex: Int, periodId: PeriodId?, error: Exception?) =
        send(EventTime(SystemClock.elapsedRealtime(), windowIndex, periodId), 1024, error)
}
