/*
 * Packs five two-argument callbacks into one function object: the variant chosen at construction
 * selects the branch invoke runs, and the captured value is cast to whatever that branch needs.
 * The branches refresh an error and warning summary, read an ok flag from a JSON reply, check type
 * compatibility, record whether a poster URL is usable, check coroutine context elements, and
 * route regex failures. A variant paired with the wrong captured or argument types fails at the
 * cast.
 */
package app.dispatch

import app.evaluation.ValueType
import app.tasks.DeferredTask
import app.ui.result.DivStateUpdater
import app.ui.result.ResultAdapter
import android.webkit.ValueCallback
import kotlin.jvm.internal.Lambda
import org.json.JSONException
import org.json.JSONObject
import java.util.LinkedHashMap
import java.util.regex.PatternSyntaxException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job

class DispatchLambda(
    val captured: Any?,
    val variant: Int
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {
    /**
     * Branches 2 and 4 return a Boolean and an Int; the others return Unit, so callers must know
     * which variant they hold.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = when (variant) {
        0 -> {
            val err = p1 as List<Throwable>
            val warn = p2 as List<Throwable>
            val state = captured as ErrorModel
            // Both lists are replaced rather than appended to, so the model mirrors only the
            // latest inputs.
            state.errors.clear()
            state.errors.addAll(err.toList())
            state.warnings.clear()
            state.warnings.addAll(warn.toList())
            val t = state.viewState
            val errN = state.errors.size
            // Only the last 25 entries go into the text, but the counts report the full sizes; for
            // example, 40 errors give errorCount 40 and 25 detail lines.
            val errText = buildString {
                append("Last 25 errors:\n")
                append(
                    state.errors.takeLast(25).joinToString(separator = "\n", transform = DetailFormatters.errorLine)
                )
            }
            val warnText = buildString {
                append("Last 25 warnings:\n")
                append(
                    state.warnings.takeLast(25).joinToString(separator = "\n", transform = DetailFormatters.warningLine)
                )
            }
            state.updateViewState(
                t.copy(
                    errorCount = errN,
                    warningCount = state.warnings.size,
                    errorDetails = errText,
                    warningDetails = warnText
                )
            )
            Unit
        }

        1 -> {
            val result = p1 as String
            // Malformed JSON or a missing or non-boolean ok key yields false instead of throwing.
            val ok = try {
                JSONObject(result).getBoolean("ok")
            } catch (e: JSONException) {
                false
            }
            (captured as ValueCallback<Boolean>).onReceiveValue(ok)
            Unit
        }

        2 -> {
            val a = p1 as ValueType
            val b = p2 as ValueType
            // an integer value is also accepted where a number is declared
            if (a == b) true else a == ValueType.INTEGER && b == ValueType.NUMBER
        }

        3 -> {
            val url = p2 as String
            // Only the second argument is read, and any URL other than this fixed address counts
            // as a usable poster.
            val isUrl = url != "https://st.kp.yandex.net/images/no-poster.gif"
            val updater = captured as DivStateUpdater
            val key = updater.posterKey
            // Availability is recorded only for a non-blank key; the map is created on first use
            // and written back to the owner.
            if (!key.isBlank()) {
                val owner = updater.owner as ResultAdapter
                val availability = owner.posterAvailability ?: LinkedHashMap<String, Boolean>()
                availability[key] = isUrl
                owner.posterAvailability = availability
            }
            // Work is posted only for a usable URL and only when the view is non-null.
            if (isUrl) updater.posterView?.post(DeferredTask(updater, 10))
            Unit
        }

        4 -> {
            // Acts as a fold step: index is the running count, and each element is compared with
            // the element under the same key in the captured object's m.
            val index = (p1 as Number).toInt()
            val element = p2 as CoroutineContext.Element
            val key = element.key
            val expectedElement = (captured as c6.z_2).m[key]
            if (key === Job.Key) {
                val expectedJob = expectedElement as Job?
                // walk up through scope coroutines until the collector's job is reached
                var emissionJob: Job? = element as Job
                while (true) {
                    if (emissionJob == null) {
                        break
                    }
                    // The walk skips only parents of type d6.s_2 and stops at the expected job or
                    // at the first job of any other type.
                    if (emissionJob === expectedJob || emissionJob !is d6.s_2) {
                        break
                    }
                    emissionJob = emissionJob.parent
                }
                if (emissionJob !== expectedJob) {
                    throw IllegalStateException(
                        ("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of " +
                        emissionJob + ", expected child of " + expectedJob +
                        ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
                        ).toString()
                    )
                }
                // A Job element adds one only when an expected job exists.
                if (expectedJob != null) index + 1 else index
            } else {
                // Any other element must be the very same instance; a mismatch returns
                // Int.MIN_VALUE instead of a count.
                if (element !== expectedElement) Int.MIN_VALUE else index + 1
            }
        }

        else -> {
            val e = p1 as Exception
            val fallback = p2 as Function0<*>
            // Only regex syntax errors are turned into a collected error that names the pattern;
            // every other exception runs the fallback and is not collected.
            if (e is PatternSyntaxException) {
                val pattern = e.pattern
                val iae = IllegalArgumentException("Invalid regex pattern '$pattern'.")
                (captured as ErrorCollector).collect(iae)
            } else {
                fallback.invoke()
            }
            Unit
        }
    }
}
