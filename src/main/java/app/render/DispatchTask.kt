/*
 * Runs one of many small deferred actions chosen by an integer code, so one Runnable class can be
 * posted to a handler or executor for each kind of work. Each branch casts target and argument to
 * the types it needs, so the caller must pair the code with matching objects or the cast throws at
 * run time. The branches forward a value to a listener, report video size and text or failure
 * events, swap a rendering surface, and apply a playback state update once its acknowledgements
 * are in. Others deliver queued messages, release an audio track, chain a sequential executor,
 * build a native ad model and push web view geometry to a script bridge.
 */
package app.render

import common.ValueListener

import player.CompositeTimeline
import player.MediaPlayerCore
import player.PlaybackWorker
import player.PlayerException
import player.QueuedMessage
import player.SizeChangeEvent
import player.StateUpdate
import player.TrackFormat

import analytics.FailureEvent
import analytics.TextEvent
import audio.AudioOutput
import concurrency.SequentialExecutor
import constraints.ConstraintListener
import font.FontRequestCallback
import launch.WorkLauncher
import logging.LogUtil
import messaging.MessageSink
import rendering.TextureSurfaceHost
import reporting.ParamsReporter
import sessions.CallbackHandler
import sessions.SessionReference
import trackers.StateTracker
import video.VideoEventDispatcher
import video.VideoSize
import work.WorkEngine
import work.WorkToken
import workutil.WorkTasks

import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.media.AudioTrack
import android.os.Message
import android.util.Log
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.webkit.WebView

import com.applovin.adview.AppLovinFullscreenActivity
import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl
import com.applovin.mediation.adapters.AppLovinAdapterAdViewListener
import com.applovin.sdk.AppLovinAd
import com.google.android.gms.ads.nativead.NativeAd
import com.unity3d.services.store.core.api.Store

import java.util.Arrays
import java.util.HashMap
import java.util.LinkedList
import java.util.Locale
import java.util.UUID

/**
 * type selects the branch in run, while target and argument stay untyped, so their real types are
 * fixed only by the code they are created with.
 */
class DispatchTask(
    val type: Int,
    val target: Any?,
    val argument: Any?
) : Runnable {
    /**
     * Codes 0 to 28 have their own branches; any other value falls to the final branch, which
     * casts target the same way as codes 27 and 28.
     */
    override fun run() {
        when (type) {
            0 -> {
                // The value is read on the thread running this task and handed straight to the
                // listener, with no caching between the two calls.
                val value = (target as ValueSource).currentValue()
                (argument as ValueListener).onValue(value)
            }

            1 -> {
                val owner = target as VideoEventDispatcher
                val sdkInt = SystemInfo.sdkInt
                // The size is stored on the player before the event is sent, so a listener that
                // reads the player while handling the event sees the new size.
                owner.listener.player.videoSize = argument as VideoSize
                owner.listener.player.listenerSet.sendEvent(
                    25,
                    SizeChangeEvent(owner.listener.player.videoSize)
                )
            }

            2 -> {
                val owner = target as VideoEventDispatcher
                val sdkInt = SystemInfo.sdkInt
                val collector = owner.listener.player.eventCollector
                // A new stamp is taken for each dispatch and used both as the dispatch key and
                // inside the event, so the two always match.
                val session = collector.newStamp()
                collector.dispatch(
                    session,
                    1019,
                    TextEvent(session, argument as String, 26)
                )
            }

            3 -> {
                val owner = target as VideoEventDispatcher
                val sdkInt = SystemInfo.sdkInt
                val collector = owner.listener.player.eventCollector
                val session = collector.newStamp()
                collector.dispatch(
                    session,
                    1030,
                    FailureEvent(session, argument as Exception, 12)
                )
            }

            4 -> {
                val sm = target as TextureSurfaceHost
                // The old texture and surface are kept so they are released only after every
                // callback's player has been given the new surface.
                val oldTexture = sm.texture
                val oldSurface = sm.surface

                val newTexture = (argument as SurfaceTexture)
                val surface = Surface(newTexture)
                sm.texture = newTexture
                sm.surface = surface

                for (holder in sm.callbacks) {
                    holder.player.setVideoSurface(surface)
                }

                oldTexture?.release()
                oldSurface?.release()
            }

            5 -> {
                val owner = target as MediaPlayerCore
                val event = argument as StateUpdate
                // Each update subtracts the acknowledgements it carries, and state is applied only
                // when the count reaches zero; until then updates only record discontinuity and
                // play-when-ready reasons.
                owner.pendingAcks -= event.acks
                val pendingAcks = owner.pendingAcks
                if (event.hasDiscontinuity) {
                    // The discontinuity flag stays set across earlier updates until the update
                    // that brings the count to zero consumes it below.
                    owner.discontinuityReason = event.discontinuityReason
                    owner.hasPendingDiscontinuity = true
                }
                if (event.hasPlayWhenReadyReason) owner.playWhenReadyReason = event.playWhenReadyReason
                if (pendingAcks == 0) {
                    val timeline = event.state.timeline

                    // Drops the masked position once the timeline has become empty
                    if (!owner.state.timeline.isEmpty() && timeline.isEmpty()) {
                        owner.maskedIndex = -1
                        owner.maskedPositionMs = 0L
                    }

                    if (!timeline.isEmpty()) {
                        val infos = (timeline as CompositeTimeline).children
                        val timelines = Arrays.asList(*infos)
                        // The composite timeline must have one child per source entry, in the same
                        // order, because each entry takes its child by index.
                        Checks.checkState(timelines.size == owner.sourceEntries.size)
                        for (i in timelines.indices) {
                            owner.sourceEntries[i].timeline = timelines[i]
                        }
                    }
                    var positionDiscontinuity = false
                    // Stays at this sentinel unless a position discontinuity is found below.
                    var oldPositionMs = -9223372036854775807L
                    if (owner.hasPendingDiscontinuity) {
                        // A discontinuity counts only if the period changed or the requested
                        // position differs from the current one; with the same period and both
                        // positions at 5000, none is reported even though the flag was set.
                        positionDiscontinuity = event.state.periodKey != owner.state.periodKey
                                || event.state.requestedPosition != owner.state.position
                        if (positionDiscontinuity) {
                            // An empty timeline or an ad period uses the requested position
                            // unchanged; otherwise the period's offset in its window is added, so
                            // requested 2000 with positionInWindow 10000 gives 12000.
                            oldPositionMs = if (timeline.isEmpty() || event.state.periodKey.isAd()) {
                                event.state.requestedPosition
                            } else {
                                val period = event.state.periodKey
                                timeline.fillPeriod(
                                    period.uid,
                                    owner.period
                                )
                                event.state.requestedPosition + owner.period.positionInWindow
                            }
                        }
                    }
                    // Cleared here so the next batch of updates starts with no pending
                    // discontinuity.
                    owner.hasPendingDiscontinuity = false
                    // Passes the accumulated play-when-ready and discontinuity reasons together
                    // with the old position worked out above.
                    owner.updateState(
                        event.state, 1, owner.playWhenReadyReason, false,
                        positionDiscontinuity, owner.discontinuityReason, oldPositionMs, -1, false
                    )
                }
            }

            6 -> {
                val message = argument as QueuedMessage
                // The empty synchronized block makes this thread wait until any thread holding the
                // message's monitor lets go before delivery starts.
                try {
                    (target as PlaybackWorker)
                    // Waits for any thread that holds the message's lock
                    synchronized(message) {}
                    try {
                        message.target.handleMessage(message.type, message.payload)
                    } finally {
                        // The message is marked processed whether handling returns or throws.
                        message.markProcessed(true)
                    }
                } catch (e: PlayerException) {
                    Checks.logError(
                        "ExoPlayerImplInternal",
                        "Unexpected error delivering message on external thread.",
                        e
                    )
                    // A PlayerException is logged and rethrown unchecked, so it leaves run and
                    // reaches whatever executes this task.
                    throw RuntimeException(e)
                }
            }

            7 -> (target as FontRequestCallback).onFontRetrieved(argument as Typeface)

            8 -> {
                val owner = target as VideoEventDispatcher
                val sdkInt = SystemInfo.sdkInt
                val collector = owner.listener.player.eventCollector
                val session = collector.newStamp()
                collector.dispatch(
                    session,
                    1012,
                    TextEvent(session, argument as String, 11)
                )
            }

            9 -> {
                val audioTrack = target as AudioTrack
                val audioThread = argument as ReleaseSignal
                try {
                    // Flush then release; the finally block below runs its signal and count update
                    // even if either call throws.
                    audioTrack.flush()
                    audioTrack.release()
                } finally {
                    audioThread.signal()
                    // pendingReleaseCount is shared by all releases and only changed under
                    // releaseLock; with two releases queued, the first drops it to 1 and the
                    // second to 0, and only the second shuts down and clears the executor.
                    synchronized(AudioOutput.releaseLock) {
                        // Shuts the executor down once no release is pending
                        if (--AudioOutput.pendingReleaseCount == 0) {
                            AudioOutput.releaseExecutor!!.shutdown()
                            AudioOutput.releaseExecutor = null
                        }
                    }
                }
            }

            10 -> Store.a(
                (target as Int?),
                (argument as String?)
            )

            11 -> (target as WorkLauncher).processor.stopWork((argument as WorkToken), 3)

            12 -> {
                val owner = target as SessionReference
                // Does nothing once the reference is released or while p is zero, so a task that
                // runs late leaves the owner without a new session.
                if (owner.manager.p != 0 && !owner.released) {
                    owner.session = owner.manager.e(
                        owner.manager.t!!,
                        owner.eventDispatcher,
                        argument as TrackFormat,
                        false
                    )
                    owner.manager.n.add(owner)
                }
            }

            13 -> {
                ParamsReporter.send(target as ParamsReporter, argument as HashMap<*, *>)
            }

            14 -> {
                // currentState is read again for each listener rather than once before the loop.
                for (scanCallback in (target as List<ConstraintListener>)) {
                    scanCallback.onStateChanged((argument as StateTracker).currentState)
                }
            }

            15 -> {
                MessageSink.deliver(target as MessageSink, argument as String)
            }

            16 -> {
                val id = (argument as UUID).toString()
                WorkTasks.handleWorkId((target as WorkEngine), id)
            }

            17 -> {
                val executor = (target as SequentialExecutor)
                // scheduleNext sits in finally, so the executor moves on to its next task even
                // when this one throws; the exception still leaves run.
                try {
                    (argument as Runnable).run()
                } finally {
                    executor.scheduleNext()
                }
            }

            18 -> AppLovinFullscreenActivity.b(
                target as AppLovinFullscreenActivity,
                argument as Long
            )

            19 -> com.applovin.impl.adview.a_2.o(
                target as com.applovin.impl.adview.a_2,
                argument as AppLovinAd
            )

            20 -> com.applovin.impl.adview.a_2.a(
                target as com.applovin.impl.adview.a_2,
                argument as MotionEvent
            )

            21 -> com.applovin.impl.adview.a_2.t(
                target as com.applovin.impl.adview.a_2,
                argument as WebView
            )

            22 -> com.applovin.impl.sdk.nativeAd.b_2.e(
                target as com.applovin.impl.sdk.nativeAd.b_2,
                argument as AppLovinNativeAdImpl
            )

            23 -> AppLovinAdapterAdViewListener.a(
                target as AppLovinAdapterAdViewListener,
                argument as AppLovinAd
            )

            24 -> {
                val ad = (target as NativeAd)
                val owner = argument as com.velvovik.adapters.admob.f_2
                ad.setOnPaidEventListener(owner)
                // When responseInfo is null the creative identifier is set to null.
                owner.f.setCreativeIdentifier(ad.responseInfo?.responseId)

                val nativeAd = com.velvovik.adapters.admob.e_2()
                nativeAd.q = ad
                nativeAd.a = ad.headline
                nativeAd.b = ad.body
                nativeAd.c = ad.callToAction
                nativeAd.d = ad.icon?.drawable
                nativeAd.e = ad.icon?.uri
                nativeAd.h = ad.starRating
                nativeAd.i = ad.advertiser
                nativeAd.j = ad.store
                nativeAd.k = ad.price

                nativeAd.n = "Ad"
                // With media content, the aspect ratio, video flag and main image come from it;
                // without it, the first listed image gives the drawable and uri.
                val mediaContent = ad.mediaContent
                if (mediaContent != null) {
                    nativeAd.m = mediaContent.aspectRatio
                    nativeAd.l = mediaContent.hasVideoContent()
                    nativeAd.f = mediaContent.mainImage
                } else {
                    val coverImage = ad.images.firstOrNull()
                    if (coverImage != null) {
                        nativeAd.f = coverImage.drawable
                        nativeAd.g = coverImage.uri
                    }
                    val drawable = nativeAd.f
                    if (drawable != null) {
                        // The aspect ratio is width over height of the drawable's intrinsic size,
                        // so 1200 by 600 gives 2.0.
                        nativeAd.m = drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight.toFloat()
                    }
                }
                // Follows the video flag set above: 120 when video content was reported, otherwise
                // 0.
                nativeAd.p = if (nativeAd.l) {
                    120
                } else {
                    0
                }
                // The listener is told only after every field has been filled in.
                owner.f.onNativeAdLoaded(nativeAd)
            }

            25 -> (argument as Message).also {
                ((target as CallbackHandler).callback
                        as com.velvovik.adapters.exchange.rendering.mraid.handler.a_2).also { handler ->
                    try {
                        // Any exception from reading the "value" string or from handling it is
                        // caught and passed to the handler instead of leaving run.
                        handler.a(it.data.getString("value"))
                    } catch (e: Exception) {
                        handler.a(e)
                    }
                }
            }

            26 -> {
                val view = argument as View
                (target as com.velvovik.adapters.exchange.rendering.video.a_2).also {
                    try {
                        // This return leaves run entirely, so nothing is stored when the view has
                        // no player view.
                        val videoPlayer = (view as com.velvovik.adapters.exchange.rendering.video.k_2)
                            .videoPlayerView ?: return
                        val position = (videoPlayer as com.velvovik.adapters.exchange.rendering.video.c_2
                        ).currentPosition
                        // An h of -1 skips the limit check; otherwise a position at or past it,
                        // such as 30000 with h 30000, is logged and triggers the two calls below.
                        if (it.h != -1L && position >= it.h) {
                            LogUtil.log(
                                Log.DEBUG,
                                com.velvovik.adapters.exchange.rendering.video.k_2::class.java.name,
                                "VAST duration " +
                                        "reached, video interrupted. VAST duration:${it.h} ms, Video duration: ${it.c} " +
                                        "ms"
                            )
                            videoPlayer.o()
                            videoPlayer.B_3.v()
                        }
                        // A zero position while a_5 is already positive stores c rather than 0;
                        // any other position is stored as it is.
                        if (position == 0L && it.a_5 > 0L) {
                            it.a_5 = it.c
                        } else {
                            it.a_5 = position
                        }
                    } catch (error: Exception) {
                        com.applovin.impl.mediation.k_2.u(
                            error, StringBuilder("Getting currentPosition from VideoCreativeView  failed: "), "a"
                        )
                    }
                }
            }

            27 -> with(target as com.velvovik.adapters.exchange.rendering.views.webview.mraid.c_2) {
                val mainContext = b
                val mraid = i
                var topOfScreenRight: Int
                var topOfScreenLeft: Int

                // Screen bounds come from display metrics only when b is non-null; otherwise the
                // earlier values stay in place.
                if (mainContext != null) {
                    val dm = mainContext.resources.displayMetrics
                    val widthX = dm.widthPixels
                    val heightY = dm.heightPixels
                    mraid.b.set(0, 0, widthX, heightY)
                    mraid.a(mraid.b, mraid.c)
                }

                // One array is reused for each view; every rectangle runs from the on-screen
                // location to that point plus the view's width and height, so location (10, 200)
                // with size 300 by 250 gives (10, 200, 310, 450).
                val location = IntArray(2)
                var viewWidth: Int
                var viewHeight: Int

                // The container rectangle is refreshed only when f() returns a view; otherwise the
                // earlier rectangles stay in place.
                f()?.also { adContainer ->
                    adContainer.getLocationOnScreen(location)
                    topOfScreenRight = location[0]
                    topOfScreenLeft = location[1]
                    viewWidth = adContainer.width
                    viewHeight = adContainer.height
                    mraid.d.set(
                        topOfScreenRight,
                        topOfScreenLeft, topOfScreenRight + viewWidth, topOfScreenLeft + viewHeight
                    )
                    mraid.a(mraid.d, mraid.e)
                }

                c.also {
                    it.getLocationOnScreen(location)
                    topOfScreenRight = location[0]
                    topOfScreenLeft = location[1]
                    viewWidth = it.width
                    viewHeight = it.height
                    mraid.f.set(
                        topOfScreenRight,
                        topOfScreenLeft,
                        topOfScreenRight + viewWidth,
                        topOfScreenLeft + viewHeight
                    )
                    mraid.a(mraid.f, mraid.g)
                }

                h.also {
                    it.getLocationOnScreen(location)
                    topOfScreenRight = location[0]
                    topOfScreenLeft = location[1]
                    viewWidth = it.width
                    viewHeight = it.height
                    mraid.h.set(
                        topOfScreenRight,
                        topOfScreenLeft,
                        topOfScreenRight + viewWidth,
                        topOfScreenLeft + viewHeight
                    )
                    mraid.a(mraid.h, mraid.i)
                }

                // Anchored at the origin with the same width and height as e.
                mraid.j = Rect(0, 0, mraid.e.width(), mraid.e.height())

                // The script calls go out in a fixed order (screen size, max size, current
                // position, default position, size change), and the optional Runnable runs only
                // after all five.
                with(d) {
                    val locale = Locale.US
                    a(
                        "mraid.setScreenSize(" + mraid.c.width() + ", " + mraid.c.height() + ");"
                    )
                    a(
                        "mraid.setMaxSize(" + mraid.e.width() + ", " + mraid.e.height() + ");"
                    )
                    a(
                        "mraid.setCurrentPosition(" + mraid.g.left + ", " + mraid.g.top + ", "
                                + mraid.g.width() + ", " + mraid.g.height() + ");"
                    )
                    a(
                        "mraid.setDefaultPosition(" + mraid.i.left + ", " + mraid.i.top + ", "
                                + mraid.i.width() + ", " + mraid.i.height() + ");"
                    )
                    a(
                        "mraid.onSizeChange(" + mraid.f.width() + ", " + mraid.f.height() + ");"
                    )
                    (argument as Runnable?)?.run()
                }

                // Drops the finished request and starts the next queued one
                val queue = j.d as LinkedList<*>
                queue.removeFirst()
                // peekFirst returns null on an empty queue, so nothing more is posted when the
                // finished request was the last one.
                val request = queue.peekFirst()
                        as com.velvovik.adapters.exchange.rendering.views.webview.mraid.i?
                LogUtil.log(Log.DEBUG, "h", "Request finished. Queue size: " + queue.size)
                if (request != null) {
                    request.e = request.a.size
                    request.b.post(request.f)
                }
            }

            // Copies the visible rectangle of c into the given Rect; the boolean result is
            // ignored.
            28 -> (target as com.velvovik.adapters.exchange.rendering.views.webview.mraid.c_2).c
                .getGlobalVisibleRect(
                    argument as Rect
                )

            else -> (target as com.velvovik.adapters.exchange.rendering.views.webview.mraid.c_2).d
                .f(argument as String)
        }
    }
}
