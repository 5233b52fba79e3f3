/*
 * Robolectric tests of DispatchRunnable, a Runnable whose integer kind chooses the task it runs on
 * a target with a payload and an extra argument. The tasks cover WorkManager bookkeeping, player
 * event relays and queue tracking, ad bid handling and native ad layout. One shared
 * EventDispatcher records every event, so the player tests assert on the whole ordered list.
 */
package app.tasks

import android.app.Activity
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.util.Size
import android.view.ViewGroup
import android.widget.TextView
import androidx.work.impl.WorkDatabase
import app.analytics.*
import app.decoder.ReuseEvaluation
import app.dispatch2.WorkManagerCore
import app.events.ListenerEntry
import app.player.*
import app.session.EventContext
import app.source.*
import app.util.*
import app.work.*
import com.google.common.collect.ImmutableList
import com.inmobi.ads.*
import com.inmobi.ads.InMobiAdRequestStatus.StatusCode
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.yandex.mobile.ads.nativeads.NativeAd
import java.util.concurrent.CompletableFuture
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The tasks of DispatchRunnable but 5 and 9 (the screens' tests run those). */
@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Each event is recorded as its id, window index, period id and the class of its payload, or
     * null.
     */
    private val events = ArrayList<List<Any?>>()
    /**
     * The session reports period 1 as current over a two-period timeline.
     */
    private val dispatcher = EventDispatcher(object : EventDispatcher.Session {
        override val currentPeriodIndex = 1
        override fun getCurrentTimeline(): List<Any> = listOf("p0", "p1")
    }).also { it.listeners.add(EventDispatcher.Listener { t, id, e -> events.add(listOf(id, t.windowIndex, t.periodId, e?.javaClass)) }) }
    private val p0 = PeriodId("p0")
    private val p1 = PeriodId("p1")

    /**
     * Builds one task and runs it synchronously on the test thread.
     */
    private fun run(kind: Int, target: Any?, payload: Any?, extra: Any?) = DispatchRunnable(kind, target, payload, extra).run()

    @Test
    fun offlinePingWorkIsCancelledInTheCallersTransaction() {
        // An in-memory database holding only the two tables the cancel touches, so the states can
        // be read back with plain SQL.
        val db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE workspec(id TEXT, state INTEGER)")
        // States 0 to 5 under the tag, plus an untagged "x" at 0 that has to stay untouched.
        db.execSQL("INSERT INTO workspec VALUES('w0',0),('w1',1),('w2',2),('w3',3),('w4',4),('w5',5),('x',0)")
        db.execSQL("CREATE TABLE worktag AS SELECT 'offline_ping_sender_work' tag, id work_spec_id FROM workspec WHERE id!='x'")
        val database = WorkDatabase(db)
        // The two-argument constructor builds the cancel task, and it runs inside the caller's
        // transaction.
        database.runInTransaction(DispatchRunnable(database, WorkManagerCore(null, database, emptyList())))
        // "5523550": states 0, 1 and 4 become 5, states 2, 3 and 5 stay as they are, and "x" stays
        // 0.
        db.rawQuery("SELECT group_concat(state,'') FROM workspec", null).use { it.moveToFirst(); assertEquals("5523550", it.getString(0)) }
        db.close()
    }

    @Test
    fun playerEventsCarryTheirIdWindowAndPeriod() {
        // A relay chain that ends in the shared dispatcher's core.
        val relay = RendererEventRelay(RendererEventRelay.Player(RendererEventRelay.Core(dispatcher)))
        dispatcher.queueTracker.readingId = p1
        // Kind 0 stores the format as current and reports event 1017 for window 1 and the reading
        // period p1.
        val f = MediaFormat().also { run(0, relay, it, ReuseEvaluation()) }
        assertSame(f, relay.player.core.currentFormat)
        // Kind 4 reports event 1009 for the same window and period.
        run(4, relay, MediaFormat(), ReuseEvaluation())
        val rec = ListenerRecord(ListenerEntry(dispatcher))
        // Kind 2 takes the window and period from the Pair, giving 3 and p0 with event 1004. Kind
        // 3 gives 1024 with a null period.
        run(2, rec, android.util.Pair(3, p0), LoadData())
        run(3, rec, android.util.Pair(4, null), RuntimeException())
        // Kind 8 takes window 5 and p0 from the EventContext and reports 1024 with no payload.
        run(8, EventContext(5, p0), dispatcher, null)
        assertEquals(listOf(listOf(1017, 1, p1, AudioFormatEvent::class.java), listOf(1009, 1, p1, VideoFormatEvent::class.java),
            listOf(1004, 3, p0, LoadData::class.java), listOf(1024, 4, null, RuntimeException::class.java), listOf(1024, 5, p0, null)), events)
    }

    @Test
    fun queueUpdateTakesIdsFromANonEmptyListAndKeepsACurrentOne() {
        val q = dispatcher.queueTracker
        fun update(vararg ids: PeriodId, reading: PeriodId): List<PeriodId?> {
            // Kind 1 gets the ids as an ImmutableList and the reading id as its extra. The
            // tracker's playing, reading and current ids are then read back.
            run(1, QueueUpdater(dispatcher), ids.fold(ImmutableList.builder<Any>()) { b, id -> b.add(id) }, reading)
            return listOf(q.playingId, q.readingId, q.currentId)
        }
        // p0 becomes the playing and reading id, only p0 gets a timeline entry, and current stays
        // null.
        assertEquals(listOf(p0, p0, null), update(p0, PeriodId("gone"), reading = p0))
        assertEquals(setOf(p0), q.timelines.keys)
        // With p1 as the reading id, current is set to p1 as well.
        assertEquals(listOf(p1, p1, p1), update(p1, p0, reading = p1))
        // An empty list changes nothing.
        assertEquals(listOf(p1, p1, p1), update(reading = p0))
        // Current keeps p1 even though p1 is no longer in the list.
        assertEquals(listOf(p0, p0, p1), update(p0, reading = p0))
    }

    @Test
    fun finishedWorkIsRemovedIfStillRegisteredAndFailureAsksReschedule() {
        val p = WorkProcessor()
        val got = ArrayList<Any>()
        p.listeners.add(WorkProcessor.ExecutionListener { id, r -> got.add(id to r) })
        // Kind 7 registers a runner for work id "w".
        run(7, ProcessorRef(p), WorkToken(WorkId("w", 2)), com.velvovik.adapters.exchange.rendering.sdk.b_2(ctx, null, null))
        val runner = p.getRunner("w")!!
        // Kind 6 with a failed future reports true to the listeners. The runner passed is a new
        // object, not the registered one, so the registered runner stays.
        run(6, p, CompletableFuture.failedFuture<Boolean>(Exception()), WorkRunner(runner.workSpec))
        assertSame(runner, p.getRunner("w"))
        // Passing the registered runner removes it, and its result, false, goes to the listeners.
        run(6, p, CompletableFuture.completedFuture(false), runner)
        assertEquals(null, p.getRunner("w"))
        assertEquals(listOf(WorkId("w", 2) to true, WorkId("w", 2) to false), got)
    }

    @Test
    fun openRtbRequestDescribesTheAdTypeAndBannerSize() {
        // Builds a request for one ad type and returns its first impression. Every request goes to
        // a url ending in the ssp id and ends its body with the signal.
        fun imp(type: Int, size: Size? = Size(320, 50)): JSONObject {
            val unit = com.velvovik.adapters.yandex.b_2("pl", "ssp1", type)
            run(16, unit, com.velvovik.internal.bidding.b_2(ctx, "req", size), "sig")
            val (url, body) = unit.lastRequest!!
            assertTrue(url.endsWith("?ssp-id=ssp1") && body.endsWith("[{\"signal\":\"sig\"}]}]}}"))
            return JSONObject(body).getJSONArray("imp").getJSONObject(0)
        }
        // Each expected string is ad_type, instl and rwdd joined, then the banner object if there
        // is one. Only type 1 gets a banner with the size; 2 has instl 1, 4 has both flags at 1,
        // and 3 gets an empty ad_type.
        val want = mapOf(1 to "banner00{\"w\":320,\"h\":50}", 2 to "interstitial10", 4 to "rewarded11", 8 to "native00", 64 to "appopenad00", 3 to "00")
        for ((type, w) in want) imp(type).run { assertEquals(w, "${getJSONObject("ext")["ad_type"]}${get("instl")}${get("rwdd")}${opt("banner") ?: ""}") }
        // A banner without a size still gets an empty banner object.
        assertEquals("{}", imp(1, null)["banner"].toString())
    }

    @Test
    fun bidsArePricedFromTheResponseOrFailWithAMappedCode() {
        val g = com.velvovik.adapters.inmobi.g_2()
        // Kind 14 with a NO_ERROR status takes the source name and the price from the meta info.
        run(14, g, AdMetaInfo(JSONObject().put("adSourceName", "X"), 1.5), InMobiAdRequestStatus(StatusCode.NO_ERROR))
        assertEquals(listOf("X", 1.5), listOf(g.s, g.q!!.price))
        // With no meta info, the status message and a mapped code are stored, and
        // REQUEST_TIMED_OUT maps to 4.
        run(14, g, null, InMobiAdRequestStatus(StatusCode.REQUEST_TIMED_OUT, "late"))
        assertEquals(listOf("late", 4), listOf(g.requestError, g.requestErrorCode))
        val m = com.velvovik.adapters.mintegral.d_2(ctx)
        // Kind 15 keeps the token both as the stored token and as the ad markup, and parses the
        // price string "2.5".
        run(15, m, BidResponsed("id", "2.5", "USD", "tok"), null)
        assertEquals(listOf("tok", "tok", 2.5, true), listOf(m.u.token, m.q!!.adMarkup, m.q!!.price, m.requestSucceeded))
        // An empty token fails the bid: the response gets loss code 102, and the error quotes the
        // price parsed as 2.0.
        val lost = BidResponsed("", "2", "", null).also { run(15, m, it, null) }
        assertEquals(listOf(102, "AdMarkup is empty with price: 2.0", false), listOf(lost.lossCode?.code, m.requestError, m.requestSucceeded))
        // A null response whose message is "request timeout" also maps to code 4.
        run(15, m, null, "request timeout")
        assertEquals(4, m.requestErrorCode)
    }

    @Test
    fun nativeAdIsRejectedWhenItsMediaIsTallerThanTheSize() {
        val image = NativeAd.Image(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888))
        fun load(media: NativeAd.Media?, height: Int) = com.velvovik.adapters.yandex.d_2(ctx, Size(300, height)).also {
            run(17, NativeAd(NativeAd.Assets(title = "T", body = "B", warning = "W", image = image, adMedia = media)), ctx, it)
        }
        // A width of 300 at media ratio 2 makes the media 150 tall, which fits a height of 150.
        // The media view gets that height, and the warning sits at child 1.
        val view = load(NativeAd.Media(2f), 150).view as ViewGroup
        assertEquals("W", (view.getChildAt(1) as TextView).text.toString())
        assertEquals(150, view.getChildAt(2).layoutParams.height)
        // At a height of 149 the media no longer fits, so no view is made.
        assertEquals(null, load(NativeAd.Media(2f), 149).view)
        // With no media, even a height of 1 gives a view.
        assertTrue(load(null, 1).view != null)
    }

    @Test
    fun unlistedKindsShowTheFullScreenAdOfThePlacement() = com.ironsource.cl().let {
        // Kind -1 is not a listed task, so the default branch runs with the extra as the
        // placement, and the error message names that placement.
        run(-1, it, Activity(), "pl")
        assertEquals(listOf("No ads to show for placement pl"), it.showErrors)
    }
}
