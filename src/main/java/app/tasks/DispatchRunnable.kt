/*
 * Runs one deferred action per instance, chosen by an integer code fixed at construction, with the
 * three untyped slots target, payload and extra cast to whatever that action needs. The branches
 * relay media format events, refresh a tracked playback queue, forward listener callbacks, run
 * WebView scripts, keep background work bookkeeping, cancel tagged work, load emoji fonts, report
 * save errors and carry out ad bid request and response steps. Each branch reads only the three
 * slots and static state, so callers must pair a code with objects of the matching types or run()
 * fails on a cast. Any code outside 0 to 27 falls through to the final branch.
 */
package app.tasks

import app.analytics.AudioFormatEvent
import app.analytics.EventDispatcher
import app.analytics.VideoFormatEvent
import app.async.TaskHandle
import app.async.TaskResult
import app.compat.LoadCallback
import app.decoder.ReuseEvaluation
import app.emoji.FontLoaderImpl
import app.emoji.FontRequestLoader
import app.emoji.LoadCallbackAdapter
import app.emoji.MetadataLoader
import app.events.ListenerEntry
import app.log.WorkLog
import app.player.MediaFormat
import app.player.PeriodInfo
import app.player.QueueUpdater
import app.render.PlatformInfo
import app.room.SqlQuery
import app.session.EventContext
import app.session.SessionListener
import app.source.LoadData
import app.source.PeriodId
import app.tracking.MediaPeriodQueue
import app.util.ListenerRecord
import app.util.ProcessorRef
import app.util.WorkCanceller
import app.util.WorkId
import app.web.WebViewController
import utils.ActivityUtils
import app.work.ErrorMapper
import app.work.WorkController
import app.work.WorkProcessor
import app.work.WorkRunner
import app.work.WorkToken

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.database.Cursor
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.util.Pair
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView

import androidx.work.impl.WorkDatabase

import com.applovin.sdk.AppLovinPostbackListener
import com.google.common.collect.ImmutableList
import com.velvovik.adapters.inmobi.g_2
import com.velvovik.adapters.inmobi.i
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.commons.core.configs.AdConfig
import com.inmobi.media.E0_2
import com.inmobi.media.Lb
import com.inmobi.media.N7
import com.inmobi.media.Qb
import com.inmobi.media.T7
import com.inmobi.media.V1_2
import com.inmobi.media.b2_2
import com.inmobi.media.ea
import com.inmobi.media.h6_2
import com.inmobi.media.hd
import com.inmobi.media.rc
import com.inmobi.media.uc
import com.inmobi.media.w5_2
import com.inmobi.media.ya
import com.inmobi.unifiedId.InMobiUnifiedIdInterface
import com.ironsource.a5_2
import com.ironsource.an
import com.ironsource.cl
import com.ironsource.mediationsdk.ads.nativead.AdapterNativeAdData
import com.ironsource.mediationsdk.adunit.adapter.internal.nativead.AdapterNativeAdViewBinder
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener
import com.mbridge.msdk.mbbid.out.BidLossCode
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.yandex.mobile.ads.nativeads.NativeAd

import java.io.Serializable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.ThreadPoolExecutor

import org.json.JSONObject

import kotlin.math.roundToInt

import ru.syronix.kinoscreen.R
import ru.syronix.kinoscreen.ui.activities.result.ResultActivity

/**
 * Runnable that performs one of several deferred actions, chosen by [taskType].
 */
class DispatchRunnable(val taskType: Int, val target: Any?, val payload: Any?, val extra: Any?) : Runnable {

    /**
     * Builds the tag cancellation task as code 10, with the database as target, the tag string as
     * payload and the controller as extra, so run() cancels the unfinished work carrying that tag.
     */
    constructor(database: WorkDatabase, controller: WorkController) :
            this(10, database, "offline_ping_sender_work", controller)

    /**
     * No slot type is checked at construction; a slot that doesn't match its code fails here, at
     * run time, on the cast.
     */
    override fun run() {
        when (taskType) {
            0 -> {
                // Stores the new audio format on the player core before sending event 1017, so the
                // stored format and the dispatched event carry the same value.
                val z = target as RendererEventRelay
                val apiLevel = PlatformInfo.apiLevel
                val core = z.player.core
                val v = payload as MediaFormat
                core.currentFormat = v
                val dispatcher = core.eventDispatcher
                // The event time is read once and used both as the send timestamp and inside the
                // event object.
                val eventTime = dispatcher.currentEventTime()
                val evaluation = extra as ReuseEvaluation
                dispatcher.send(eventTime, 1017, AudioFormatEvent(eventTime, v, evaluation))
            }

            // Rebuilds the tracked queue from the builder in payload; with a non-empty list the
            // first entry becomes the playing id and extra the reading id, while an empty list
            // leaves both ids as they were.
            1 -> {
                val c = target as QueueUpdater
                val data = payload as ImmutableList.Builder<*>
                val r = data.build()

                val mSelectionResult = c.dispatcher.session

                c.dispatcher.apply {
                    queueTracker.queue = ImmutableList.copyOf(r)
                    if (r.isNotEmpty()) {
                        queueTracker.playingId = r[0] as PeriodId
                        queueTracker.readingId = extra as PeriodId
                    }
                    // The current id is resolved only when none is set yet, from the session, the
                    // new queue, the playing id and the period; an existing current id is kept.
                    if (queueTracker.currentId == null) {
                        queueTracker.currentId = MediaPeriodQueue.resolveCurrent(
                            mSelectionResult,
                            queueTracker.queue as ImmutableList<*>?,
                            queueTracker.playingId as PeriodId?,
                            queueTracker.period as PeriodInfo?
                        )
                    }
                    // Runs last so the timeline update sees the queue and ids set above.
                    queueTracker.update(mSelectionResult.getCurrentTimeline())
                }
            }

            2 -> {
                // payload pairs a window index, which must be non-null for the Int cast, with an
                // optional period id; extra carries the optional load data.
                val c = ((target as ListenerRecord).entry as ListenerEntry).listener as EventDispatcher
                c.onLoadEvent(
                    (payload as Pair<*, *>).first as Int,
                    (payload as Pair<*, *>).second as PeriodId?,
                    extra as LoadData?
                )
            }

            3 -> {
                // Same unwrapping as code 2, but forwards a session error with the optional
                // exception in extra.
                val c = ((target as ListenerRecord).entry as ListenerEntry).listener as EventDispatcher
                c.onSessionError(
                    (payload as Pair<*, *>).first as Int,
                    (payload as Pair<*, *>).second as PeriodId?,
                    extra as Exception?
                )
            }

            4 -> {
                // Mirrors code 0 for video with event 1009, but leaves the format stored on the
                // core unchanged.
                val c = target as RendererEventRelay
                val apiLevel = PlatformInfo.apiLevel
                val dispatcher = c.player.core.eventDispatcher
                val eventTime = dispatcher.currentEventTime()
                val v = payload as MediaFormat
                dispatcher.send(eventTime, 1009, VideoFormatEvent(eventTime, v, extra as ReuseEvaluation))
            }

            5 -> {
                val controller = payload as WebViewController
                val script = extra as String

                // With a callback, the script runs through evaluateJavascript so its result is
                // delivered; without one, the WebView loads it as a "javascript:" url and no
                // result is returned.
                if (target != null) {
                    val callback = target as ValueCallback<String>?
                    (controller.webView as WebView).evaluateJavascript(script, callback)
                } else {
                    (controller.webView as WebView).loadUrl("javascript:$script")
                }
            }

            6 -> {
                // Runs after a work runner's future finishes: it waits for the outcome, drops the
                // runner from the processor's table and tells the listeners.
                val scheduler = target as WorkProcessor
                val future = payload as Future<*>
                val work: WorkRunner = extra as WorkRunner
                // Blocks until the future completes; an interrupt or an execution failure is
                // treated as true, the same as a reported reschedule, so the log and the listeners
                // both see true.
                val succeeded = try {
                    future.get() as Boolean
                } catch (e: InterruptedException) {
                    true
                } catch (e: ExecutionException) {
                    true
                }
                // Holding the processor's lock makes the lookup, the removal and the listener
                // calls one step for any other code that takes the same lock.
                synchronized(scheduler.lock) {
                    val workSpecId: WorkId = LoadCallback.workIdOf(work.workSpec)
                    val workSpecIdStr = workSpecId.id
                    val currentWorkAttempts: WorkRunner? = scheduler.getRunner(workSpecIdStr)
                    // Removes the entry only if it still maps to this very runner (identity
                    // check), so a newer runner started for the same id stays in place.
                    if (currentWorkAttempts === work) {
                        scheduler.removeRunner(workSpecIdStr)
                    }
                    WorkLog.get().debug(
                        WorkProcessor.TAG,
                        WorkProcessor::class.java.simpleName + " " + workSpecIdStr + " executed; reschedule = " + succeeded
                    )
                    // Listeners are called in list order while the lock is still held.
                    for (listener in scheduler.listeners) {
                        listener.onExecuted(workSpecId, succeeded)
                    }
                }
            }

            7 -> {
                // Passes the work token and the callback to the processor held by the reference,
                // which starts the work.
                val c = target as ProcessorRef
                val work = payload as WorkToken
                val callback = extra as com.velvovik.adapters.exchange.rendering.sdk.b_2

                (c.processor as WorkProcessor).startWork(work, callback)
            }

            8 -> {
                // Reports a session error to the listener in payload, using the window index and
                // period id taken from the event context in target; extra may be null.
                val event = target as EventContext
                val windowIndex = event.windowIndex
                val v = event.periodId
                val result = payload as SessionListener
                result.onSessionError(windowIndex, v, extra as Exception?)
            }

            9 -> {
                val requestCode = ResultActivity.requestCode
                // Reports a failed save on the result screen: it hides the dialog in target if one
                // is given, then shows one of two messages.
                val activity = extra as ResultActivity
                (target as AlertDialog?)?.hide()

                // true selects the EXIF error text and also hides the share item; false shows the
                // general save error and leaves the item as it is.
                val isExif = payload as Boolean
                if (isExif) {
                    activity.shareItem?.isVisible = false
                }
                ActivityUtils.showMessage(
                    if (isExif) R.string.alert_exif_error else R.string.alert_save_error,
                    activity
                )
            }

            10 -> {
                // Queries the ids of work specs tagged with payload whose state is not 2, 3 or 5,
                // then cancels each one through the controller in extra.
                val workSpecQueries = (target as WorkDatabase).workSpecDao()
                val query = SqlQuery.acquire(
                    1,
                    "SELECT id FROM workspec WHERE state NOT IN (2, 3, 5) AND id IN (SELECT work_spec_id FROM worktag WHERE tag=?)"
                )
                // Binds the tag to the single placeholder at index 1, the one argument slot the
                // statement was acquired with.
                query.bindString(1, payload as String)
                val database = workSpecQueries.database
                // Throws if called inside a suspending transaction, because the query below runs
                // blocking on the calling thread.
                database.assertNotSuspendingTransaction()
                val cursor: Cursor = database.query(query, null)
                // All ids are read before any cancel starts, and the finally block closes the
                // cursor and releases the statement even when reading throws.
                val workSpecsWithTag = try {
                    // Presized to the row count; with no matching work the list is empty and
                    // nothing is cancelled.
                    val ids = ArrayList<String>(cursor.count)
                    while (cursor.moveToNext()) {
                        ids.add(cursor.getString(0))
                    }
                    ids
                } finally {
                    cursor.close()
                    query.release()
                }

                // Each id is cancelled on its own, after the query resources are released.
                for (workSpecId in workSpecsWithTag) {
                    WorkCanceller.cancelWork(extra as WorkController, workSpecId)
                }
            }

            11 -> {
                // Starts emoji metadata loading on the executor in extra and reports any failure
                // to the callback in payload.
                val c = target as FontRequestLoader
                val provider = payload as LoadCallback
                val executor = extra as ThreadPoolExecutor
                try {
                    // A null config means no font provider was found; the exception thrown here is
                    // caught below and passed to onFailed.
                    val compat = androidx.emoji2.text.DefaultEmojiCompatConfig.create(c.context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    // The loader runs its work on this executor.
                    val loader = compat.metadataRepoLoader as FontLoaderImpl
                    // Set under the loader's lock, so the executor is in place before load() is
                    // called.
                    synchronized(loader.lock) {
                        loader.executor = executor
                    }
                    (compat.metadataRepoLoader as MetadataLoader).load(LoadCallbackAdapter(provider, executor))
                } catch (t: Throwable) {
                    // On any failure the callback hears first, and then the executor is shut down.
                    provider.onFailed(t)
                    executor.shutdown()
                }
            }

            12 -> {
                // Passes target and the two strings straight to a static call, which does the
                // work.
                com.applovin.impl.adview.a_2.n(
                    target as com.applovin.impl.adview.a_2,
                    payload as String,
                    extra as String
                )
            }

            13 -> {
                // Passes the request in payload and the postback listener in extra to a static
                // call on target's class.
                com.applovin.impl.sdk.network.b_2.f(
                    target as com.applovin.impl.sdk.network.b_2,
                    payload as com.applovin.impl.sdk.network.d_2,
                    extra as AppLovinPostbackListener
                )
            }

            14 -> {
                // A non-null meta info counts as a successful bid request; a null one reports the
                // status in extra as the failure.
                val m = target as g_2
                val error = extra as InMobiAdRequestStatus
                val info = payload as AdMetaInfo?
                if (info != null) {
                    // The source name falls back to the given default when the bid info lacks that
                    // key.
                    m.s = info.bidInfo.optString("adSourceName", "InMobi")
                    m.q = com.velvovik.mediation.bidding.b_2(info.bid)
                    m.onRequestSuccess()
                } else {
                    // A null status message becomes an empty string, and the last argument is -1.
                    m.onRequestFailed(error.message ?: "", i.a(error), -1)
                }
            }

            15 -> {
                // Accepts a bid only when a response exists, its price parses as a double and a
                // bid token is present; either rejection sends a loss notice and passes a message
                // to n.
                val m = target as com.velvovik.adapters.mintegral.d_2
                val bidResponse = payload as BidResponsed?
                if (bidResponse != null) {
                    // A price such as "1.25" parses to 1.25; an empty or non-numeric string gives
                    // null and takes the rejection branch below.
                    val price = bidResponse.price.toDoubleOrNull()
                    if (price != null) {
                        val bidToken = bidResponse.bidToken
                        if (bidToken != null) {
                            m.u.setBidToken(bidToken)
                            val info = com.velvovik.mediation.bidding.b_2(
                                    bidResponse.bidId, bidResponse.cur, price, bidToken, 3
                            )
                            m.q = info
                            m.w = bidResponse
                            m.onRequestSuccess()
                        } else {
                            bidResponse.sendLossNotice(m.x, BidLossCode.bidPriceNotHighest())
                            m.n("AdMarkup is empty with price: $price")
                        }
                    } else {
                        bidResponse.sendLossNotice(m.x, BidLossCode.bidPriceNotHighest())
                        m.n("Price is empty or not Double: ${bidResponse.price}")
                    }
                } else {
                    // A null response means failure: the error string maps to a pair whose first
                    // value is the numeric code and whose second is the message.
                    val error = extra as String?
                    val info = ErrorMapper.map(error)
                    m.onRequestFailed(info.second as String, (info.first as Number).toInt(), -1)
                }
            }

            16 -> {
                // Builds the bid request body with the JSON writer from the async request, adds ad
                // type fields based on the integer in o, appends the signal under data, then sends
                // the result.
                val m = target as com.velvovik.adapters.yandex.b_2
                val asyncRequest = payload as com.velvovik.internal.bidding.b_2
                val signal = extra as String
                val request = asyncRequest.d()
                asyncRequest.e(m.getPlacementId(), null, null, request)
                // Codes outside the five listed give an empty ad type; for example 4 gives
                // "rewarded".
                val adType: String = when (m.o) {
                    1 -> "banner"
                    2 -> "interstitial"
                    4 -> "rewarded"
                    8 -> "native"
                    64 -> "appopenad"
                    else -> ""
                }
                request.key("ext")
                        .`object`().key("ad_type")
                        .value(adType)
                        .endObject()
                // Codes 2 and 4 set instl to 1, and only code 4 sets rwdd to 1.
                val isVideo: Boolean =
                        m.o == 4 || m.o == 2
                request.key("instl").value(if (isVideo) 1L else 0L)
                request.key("rwdd")
                        .value(if (m.o == 4) 1L else 0L)
                // Only code 1 writes a banner object; it holds width and height only when a format
                // is known and is empty otherwise.
                if (m.o == 1) {
                    request.key("banner").`object`()
                    val format = asyncRequest.g
                    if (format != null) {
                        request.key("w").value(format.width)
                        request.key("h").value(format.height)
                    }
                    request.endObject()
                }
                // Nothing in this branch opened an array, so this closes structure opened by the
                // earlier calls on the async request; each end must match an open, so this order
                // has to stay in step with those calls.
                request.endObject()
                        .endArray()
                asyncRequest.c("", "", request)
                request.endObject()
                asyncRequest.f(request)
                // The signal ends up at data[0].segment[0].signal.
                request.key("data")
                        .array().`object`()
                        .key("segment")
                        .array().`object`()
                        .key("signal")
                        .value(signal)
                        .endObject()
                        .endArray()
                        .endObject()
                        .endArray()
                request.endObject()
                // The last endObject returns the writer, whose string form is the body that is
                // sent.
                val json = request.endObject()
                // Any throw from the send is reported as a failure with code 0 and -1.
                try {
                    val url = "https://mobile.yandexadexchange.net/openbidding?ssp-id=" + m.u
                    m.o(url, json.toString())
                } catch (e: Throwable) {
                    m.onRequestFailed(e.toString(), 0, -1)
                }
            }

            17 -> {
                // Copies the native ad's assets into a new data holder, derives a media height,
                // and fails the load when that height is greater than the height from m's size;
                // otherwise it builds and stores the view.
                val ad = target as NativeAd
                val context = payload as Context
                val m = extra as com.velvovik.adapters.yandex.d_2

                val adData = com.velvovik.adapters.yandex.c_2()
                adData.q = ad
                val assets = ad.adAssets
                adData.a = assets.title
                adData.i = assets.sponsored
                adData.j = assets.domain
                adData.n = assets.age
                adData.c = assets.callToAction
                adData.k = assets.price
                // The warning text is used in place of the body when it is present.
                adData.b = assets.warning ?: assets.body

                assets.icon?.let {
                    adData.d = BitmapDrawable(context.resources, it.bitmap)
                }
                assets.image?.let {
                    adData.f = BitmapDrawable(context.resources, it.bitmap)
                }
                assets.getMedia()?.apply {
                    adData.l = true
                    adData.m = aspectRatio
                    // With media, the height is 300 divided by the aspect ratio, rounded;
                    // for example, a ratio of 2.0 gives 150.
                    adData.p = (300f / adData.m).roundToInt()
                } ?: run {
                    // Without media the height is 0, and the aspect ratio comes from the image
                    // when there is one, as width over height; for example, 600 by 300 gives 2.0.
                    adData.p = 0
                    adData.l = false
                    adData.f?.let { image ->
                        adData.m = image.intrinsicWidth.toFloat() / image.intrinsicHeight
                    }
                }
                adData.h = assets.rating?.toDouble()
                adData.o = assets.reviewCount

                // With media at ratio 1.0 the height is 300, so a size less than 300 high fails
                // the load with code 10000.
                if (adData.p > m.getSize().height) {
                    m.onAdFailedToLoad(
                        "An ad has been loaded that does not meet the requirements for display",
                        0,
                        10000
                    )
                } else {
                    m.view = adData.d(m, m.getSize())
                    m.view
                }
            }

            18 -> {
                // Codes 18 to 27 each cast the three slots and pass them to one static call on an
                // SDK class, which does the work.
                E0_2.a(target as E0_2, payload as TaskHandle, extra as TaskResult)
            }

            19 -> {
                Lb.c(target as String, payload as Map<String, Serializable>, extra as Qb)
            }

            20 -> {
                N7.a(target as N7, payload as T7, extra as ViewGroup)
            }

            21 -> {
                b2_2.a(target as V1_2, payload as b2_2, extra as Handler)
            }

            22 -> {
                ea.a(target as ea, payload as h6_2, extra as JSONObject)
            }

            23 -> {
                hd.a(target as AdConfig.WebAssetCacheConfig, payload as hd, extra as Context)
            }

            24 -> {
                rc.a(target as E0_2, payload as rc, extra as InMobiAdRequestStatus)
            }

            25 -> {
                uc.b(target as InMobiUnifiedIdInterface, payload as JSONObject, extra as Error)
            }

            26 -> {
                w5_2.a(target as w5_2, payload as ya, extra as Context)
            }

            27 -> {
                a5_2.b(target as a5_2, payload as ImpressionDataListener, extra as ImpressionData)
            }

            28 -> {
                an.P(target as an, payload as AdapterNativeAdData, extra as AdapterNativeAdViewBinder)
            }

            else -> {
                // Every code without its own branch ends up here, so a wrong code fails on these
                // casts unless the slot types happen to match.
                cl.y(target as cl, payload as Activity, extra as String)
            }
        }
    }
}
