/*
 * Runs one of many unrelated actions in run(), chosen by the integer kind, with target and payload
 * as that action's operands, each cast to the type the branch expects, so a kind paired with the
 * wrong objects throws ClassCastException. The constructors fix kind and where each operand goes:
 * the WebView/url one always makes kind 12, the manager one always makes kind 13, and the others
 * take kind as given. Kind 0 is the upload poll that WebSearchController posts after a file is
 * chosen. It shares a millisecond counter with UploadStateCallback and ends the search through
 * stopLoading once 60 s have passed. Kind 15 is the only branch that replaces payload, by running
 * a batch of queued tasks.
 */
@file:OptIn(ExperimentalCoroutinesApi::class, InternalCoroutinesApi::class)

package app.web

import Q0.p_2
import U0.s_2
import android.app.Activity
import android.app.Application
import android.graphics.Typeface
import android.util.Log
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.core.graphics.TypefaceCompat
import androidx.core.util.Consumer
import base.BaseActivity
import d1.D_2
import java.lang.ref.WeakReference
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.handleCoroutineException
import org.json.JSONObject
import ru.syronix.kinoscreen.R
import utils.ActivityUtils

class WebTask : Runnable {

    /**
     * Values 0 to 17 each have a branch; any other value falls to the else branch, which expects
     * signal-collection operands.
     */
    val kind: Int
    /**
     * Its meaning depends on kind; payload is var only because kind 15 swaps in the next queued
     * task.
     */
    val target: Any?
    var payload: Any?

    constructor(kind: Int, payload: Any?, target: Any?) {
        this.kind = kind
        this.payload = payload
        this.target = target
    }

    /**
     * The WebView is held weakly so a queued task does not keep it alive; run logs instead of
     * loading if it has been collected.
     */
    constructor(view: WebView?, url: String?) {
        this.kind = 12
        this.payload = WeakReference(view)
        this.target = url
    }

    /**
     * The flag is not used; note that target comes first here, unlike the first constructor's
     * order of kind, payload, target.
     */
    constructor(target: Any?, payload: Any?, flag: Boolean, kind: Int) {
        this.kind = kind
        this.target = target
        this.payload = payload
    }

    /**
     * The class lookup happens at construction; on failure it is reported and target stays null,
     * so a later run of kind 13 does nothing.
     */
    constructor(manager: j1.f_2) {
        this.kind = 13
        this.payload = manager
        this.target = try {
            Class.forName("com.velvovik.testsuit.TestSuit")
        } catch (e: Throwable) {
            y6.d_2.W(e,
                "Open Test Suit failed: ",
                e)
            null
        }
    }

    override fun run() {
        when (kind) {
            // Upload state check, given up after 60 s
            0 -> {
                // The counter counts elapsed milliseconds at 100 per run: starting from 0 as
                // onFileChosen gives it, the 600th run reaches 60000 and ends the polling, about
                // 60 s after the first 100 ms delay.
                val state = payload as Ref.LongRef
                state.element += 100
                val adapter = target as WebSearchController
                if (state.element < 60_000) {
                    // This task and the same counter go to the callback, so the count carries over
                    // from one state check to the next.
                    adapter.jsBridge.evaluateScript(
                        adapter.uploadStateScript,
                        UploadStateCallback(this, adapter, state)
                    )
                } else {
                    // With true, stopLoading cancels the timer, removes the posted task and sends
                    // the view back to the images page.
                    adapter.stopLoading(true)
                    // The activity is held weakly; if it is gone, the timeout ends the search
                    // without any message.
                    val activity = adapter.activityHolder?.get()
                    if (activity != null) {
                        ActivityUtils.showMessage(
                            R.string.error_upload_timeout,
                            activity
                        )
                        BaseActivity.level
                    }
                }
            }

            1 -> {
                val c = target as H4.b_2
                (c.f as ArrayList<*>).clear()
            }

            2 -> {
                val c = payload as I.b_2
                c.b = target
            }

            // Application.unregisterActivityLifecycleCallbacks(callback)
            3 -> {
                val application = payload as Application
                application.unregisterActivityLifecycleCallbacks(target as I.b_2)
            }

            // performStopActivity(activity, false)
            4 -> {
                // The first reflective method takes an extra reason string; without it the
                // two-argument one is used, and if that is null too the NullPointerException is
                // caught below and logged.
                try {
                    val method = I.c_2.d
                    if (method != null) {
                        method.invoke(payload, target, false, "AppCompat recreation")
                    } else {
                        I.c_2.e!!.invoke(payload, target, false)
                    }
                } catch (e: RuntimeException) {
                    // Only the "Unable to stop" RuntimeException is rethrown
                    val cause = e
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown; any other RuntimeException is dropped here without being logged,
                    // since the Throwable catch does not see it.
                    if (cause.javaClass == RuntimeException::class.java &&
                        cause.message != null &&
                        cause.message!!.startsWith("Unable to stop")
                    ) {
                        throw cause
                    }
                } catch (th: Throwable) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", th)
                    return
                }
            }

            5 -> {
                Log.d(N0.a_2.e, "Scheduling work ${(payload as U0.o_2).a_5}")
                (target as N0.a_2).a.e(payload as U0.o_2)
            }

            6 -> {
                (payload as TypefaceCompat.ResourcesCallbackAdapter).onTypefaceRetrieved(target as Typeface)
            }

            7 -> {
                @Suppress("UNCHECKED_CAST")
                val f = payload as Consumer<Any?>
                f.accept(target)
            }

            8 -> {
                val c = target as T0.c_2
                val processor = c.c.f
                val workSpecId = payload as String
                // The lookup is made while holding processor.k's lock, and only its a_5 is kept.
                val workSpec = synchronized(processor.k) {
                    processor.c(workSpecId)?.a_5
                }
                // Both maps get an entry under the same key, and only while holding c.f's lock, so
                // they are filled together.
                if (workSpec != null && workSpec.e()) {
                    synchronized(c.f) {
                        c.i.put(y6.d_2.q(workSpec), workSpec)
                        val job = p_2.a(
                            c.k, workSpec, (c.d as W0.b_2).b, c
                        )
                        c.j.put(y6.d_2.q(workSpec), job)
                    }
                }
            }

            9 -> {
                val work = payload as V0.g_2
                try {
                    (target as Runnable).run()
                } finally {
                    // The finally block makes work.a() run under work.c's lock even when the
                    // wrapped runnable throws.
                    synchronized(work.c) {
                        work.a()
                    }
                }
            }

            10 -> {
                @Suppress("UNCHECKED_CAST")
                with(target as CancellableContinuation<Unit>) { (payload as CoroutineDispatcher).resumeUndispatched(Unit) }
            }

            11 -> {
                @Suppress("UNCHECKED_CAST")
                with(payload as CancellableContinuation<Unit>) { (target as HandlerDispatcher).resumeUndispatched(Unit) }
            }

            // WebView.loadUrl(url)
            12 -> {
                @Suppress("UNCHECKED_CAST")
                val ref = payload as WeakReference<WebView>
                val view = ref.get()
                if (view == null) {
                    Log.e(
                        "e\$a",
                        "Failed to evaluate script. WebView is null",
                    )
                } else {
                    view.loadUrl(target as String)
                }
            }

            // TestSuit.open()
            13 -> {
                val clazz = target as Class<*>?
                if (clazz != null) {
                    val activity = (com.velvovik.internal.services.n_2.h
                            as com.velvovik.internal.services.d_2).a()
                    if (activity == null) {
                        com.velvovik.sdk.base.a_2.b(1000, this)
                    } else try {
                        // open is static, so it is invoked with a null receiver; any failure is
                        // reported and not thrown.
                        val method = clazz.getMethod("open", Activity::class.java, j1.f_2::class.java)
                        method.invoke(null, activity, payload as j1.f_2)
                    } catch (e: Throwable) {
                        y6.d_2.W(e, "Open Test Suit failed: ", e)
                    }
                }
            }

            14 -> {
                val c = target as C3.b_2
                c.c.show(payload as Activity)
            }

            // Runs queued tasks, handing the rest back to the dispatcher after 16 of them
            15 -> {
                // Up to 16 tasks run per call, each next one taken from Q() until it returns null.
                // Example: after the 16th task count becomes 16 with the 17th already in payload;
                // if the dispatcher needs dispatching, this task is dispatched again and the 17th
                // runs first next time, otherwise the loop goes on.
                var count = 0
                var dispatcher: d6.i
                // A failing task is reported to handleCoroutineException so it does not end the batch.
                do {
                    try {
                        (payload as Runnable).run()
                    } catch (e: Throwable) {
                        handleCoroutineException(EmptyCoroutineContext, e)
                    }
                    dispatcher = target as d6.i
                    val next = dispatcher.Q() ?: return
                    payload = next
                } while (++count < 16 || !dispatcher.c.isDispatchNeeded(dispatcher))
                dispatcher.c.dispatch(dispatcher, this)
            }

            16 -> {
                val c = target as n1.b_2
                // Both branches give c.k a value, and a failed version lookup gives the same value
                // as the else branch; payload is posted in every case.
                c.k = if (c.a()) {
                    // Resolve the version of the Ignite service
                    try {
                        D_2.H(JSONObject(c.l.version()))
                    } catch (e: Exception) {
                        p1.a_2.a(p1.c_2.ONE_DT_GENERAL_ERROR, e)
                        t1.a_2.b(
                            "%s: resolveIgniteServiceVersion : unable to resolve version : %s",
                            "IgniteAuthenticationComponent",
                            e.toString(),
                        )
                        o1.a_2(false, "")
                    }
                } else {
                    o1.a_2(false, "")
                }

                w1.b_2.b.post(payload as C3.a_2)
            }

            17 -> {
                var screenView = payload as View
                // A FrameLayout's first child gets the focus events when there is one; otherwise
                // the view itself does.
                val layout = screenView as? FrameLayout
                if (layout != null) {
                    val child = layout.getChildAt(0) as View?
                    if (child != null) {
                        screenView = child
                    }
                }
                // The events go out in this order: view focused, then the accessibility-focus
                // request, then accessibility focused.
                screenView.sendAccessibilityEvent(
                    AccessibilityEvent.TYPE_VIEW_FOCUSED,
                )
                screenView.performAccessibilityAction(
                    AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS,
                    null,
                )
                screenView.sendAccessibilityEvent(
                    AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED,
                )
            }

            else -> {
                val serviceRoot = target as s_2
                val signals = serviceRoot.c as HashMap<*, *>
                // A non-empty signal map is sent as a JSON string; with an empty map, a null error
                // text counts as success with an empty string, and any other text is reported as a
                // failure.
                if (signals.size > 0) {
                    val signalsJson = JSONObject(
                        signals as Map<*, *>
                    ).toString()
                    (payload as y3.a_2).onSignalsCollected(signalsJson)
                } else {
                    val errorText = serviceRoot.d as String?
                    if (errorText == null) {
                        (payload as y3.a_2).onSignalsCollected("")
                    } else {
                        (payload as y3.a_2).onSignalsCollectionFailed(errorText)
                    }
                }
            }
        }
    }
}
