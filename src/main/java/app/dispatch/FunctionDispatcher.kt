/*
 * A single function object of type (Any?) -> Any? runs one of many bodies, chosen by the case id.
 * The captured arg and the call's argument are each cast to whatever that case expects.
 * Side-effect cases return Unit, while the rest return computed values such as strings, booleans,
 * a match group or a database cursor. Case 0 renders an ErrorViewState into an ErrorView. It adds
 * or removes the counter and details views, and saves the state last so the next render can
 * compare against it. Other cases fill kotlinx serialization descriptor builders, format
 * descriptor elements or types, or notify observer lists.
 */
package app.dispatch

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import binding.CompositeLogId
import binding.DataBinding

import com.canhub.cropper.CropImageActivity
import com.google.android.gms.appset.AppSetIdInfo

import datastore.FileDataStore
import datastore.FinalState

import descriptors.SimpleSerialDescriptor

import evaluation.VariableDependencyTracker

import events.Event

import jobs.CompletionListener

import jsonencoding.TreeEncoder

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlin.reflect.KTypeProjection
import kotlin.reflect.KVariance

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.json.JsonElement

import observers.ObserverList
import observers.ObserverListIterator

import ru.syronix.kinoscreen.R
import ru.syronix.kinoscreen.ui.activities.result.ResultActivity

import serialization.GeneratedSerialDescriptor
import serialization.TriplePartsSerializer

import storage.ReadState

import tags.DataTag

import text.MatchGroupList

import values.FloatEntry

import variablecontrol.VariableController
import variablecontrol.VariableSource

import variables.Variable

import widgets.FrameContainer

/**
 * Consolidates many small lambdas into one function object.
 * [caseId] selects the body; [arg] carries the captured value.
 */
@OptIn(InternalSerializationApi::class)
class FunctionDispatcher(
    val arg: Any,
    val caseId: Int,
) : (Any?) -> Any? {

    override fun invoke(arg0: Any?): Any? = when (caseId) {
        0 -> {
            val m = arg0 as ErrorViewState
            val h = arg as ErrorView
            val prev = h.currentState
            val root = h.root
            // On the first render, or whenever showDetails flips, both child views are dropped so
            // the branch below rebuilds only the one that fits the new mode.
            if (prev == null || prev.showDetails != m.showDetails) {
                h.counterContainer?.let { root.removeView(it) }
                h.counterContainer = null
                h.detailsView?.let { root.removeView(it) }
                h.detailsView = null
            }
            // hasPrev holds the warning count and hasNext the error count; the text and background
            // choices below depend on both.
            val hasPrev = m.warningCount
            val hasNext = m.errorCount
            if (m.showDetails) {
                if (h.detailsView == null) {
                    val ctx = root.context
                    val details = ErrorDetailsView(
                        ctx,
                        ErrorViewActions(h, 0),
                        ErrorViewActions(h, 1),
                    )
                    root.addView(
                        details,
                        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    )
                    h.detailsView = details
                }
                h.detailsView?.let { card ->
                    var subtitle = m.warningDetails
                    val title = m.errorDetails
                    // With errors and warnings, the text is the error details, a blank line, then
                    // the warning details. With no warnings it is the error details alone. With
                    // warnings but no errors it stays the warning details.
                    if (hasNext > 0 && hasPrev > 0) {
                        subtitle = "$title\n\n$subtitle"
                    } else if (hasPrev <= 0) {
                        subtitle = title
                    }
                    card.detailsText.text = subtitle
                }
            } else {
                var bg = R.drawable.error_counter_bg
                // The counter view exists only while counterText() is non-empty; empty text
                // removes it.
                if (m.counterText().isNotEmpty()) {
                    if (h.counterContainer == null) {
                        val ctx = root.context
                        val txt = AppCompatTextView(ctx)
                        txt.setBackgroundResource(R.drawable.error_counter_bg)
                        txt.textSize = 12.0f
                        txt.setTextColor(Color.BLACK)
                        txt.gravity = Gravity.CENTER
                        txt.elevation = txt.resources.getDimension(R.dimen.error_counter_elevation)
                        // Tapping the counter runs ClickDispatcher case 0, which sets showDetails
                        // so the next render shows details.
                        txt.setOnClickListener(ClickDispatcher(h, actionId = 0))
                        val displayMetrics = root.context.resources.displayMetrics
                        // The first call's result, from 24, sets the text's square size; the
                        // second, from 8, sets all four margins.
                        var px = com.yandex.div.core.dagger.a_2.G(24, displayMetrics)
                        var lp = ViewGroup.MarginLayoutParams(px, px)
                        px = com.yandex.div.core.dagger.a_2.G(8, displayMetrics)
                        lp.topMargin = px
                        lp.leftMargin = px
                        lp.rightMargin = px
                        lp.bottomMargin = px
                        val container = FrameContainer(root.context, null, 0)
                        container.addView(txt, lp)
                        root.addView(
                            container,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        h.counterContainer = container
                    }
                } else {
                    h.counterContainer?.let { root.removeView(it) }
                    h.counterContainer = null
                }
                // The counter text is the container's only child, so index 0 finds it; without a
                // container nothing is updated.
                val child = h.counterContainer?.getChildAt(0) as? AppCompatTextView
                child?.let {
                    it.text = m.counterText()
                    // Both counts positive selects the combined background and warnings alone
                    // select the warning one. Errors only, or neither, keep the default error
                    // background.
                    if (hasPrev > 0 && hasNext > 0) {
                        bg = R.drawable.error_warning_counter_bg
                    } else if (hasPrev > 0) {
                        bg = R.drawable.warning_counter_bg
                    }
                    it.setBackgroundResource(bg)
                }
            }
            // The state is stored last so the next call's showDetails comparison sees this render.
            h.currentState = m
            Unit
        }

        1 -> {
            val newState = arg0 as DataBinding
            // The previous subscription is closed first so the observer stays attached to one
            // collector only.
            val c = (arg as ErrorMonitor).holder as StateHolder
            (c.subscription as ObserverSubscription?)?.close()
            val entry = (c.registry as ErrorRegistry).collectorFor(newState.tag, newState.data)
            val observer = c.observer as ErrorObserver
            entry.observers.add(observer)
            entry.refresh()
            // The observer is called at once with the current errors and warnings rather than
            // waiting for the next change.
            observer.invoke(entry.errors, entry.warnings)
            c.subscription = ObserverSubscription(0, entry, observer)
            Unit
        }

        2 -> {
            // A collection that contains itself prints this marker instead of calling its own
            // toString again, which would recurse without end.
            if (arg0 === (arg as AbstractCollection<*>)) "(this Collection)" else arg0.toString()
        }

        3 -> {
            (arg as (Any?) -> Any?).invoke(arg0 as Event)
            Unit
        }

        // Each RecyclerView passed in is given the one captured pool, so they share recycled
        // views.
        4 -> {
            (arg0 as RecyclerView).setRecycledViewPool(arg as RecyclerView.RecycledViewPool)
            Unit
        }

        5 -> {
            (arg as ArrayList<String>).add(arg0 as String)
            Unit
        }

        6 -> {
            // The callback argument is not used; a back press simply finishes the activity.
            arg0 as OnBackPressedCallback
            (arg as ResultActivity).finish()
            Unit
        }

        // The roles are reversed here: the call's argument is the list, and the captured value is
        // added to it.
        7 -> {
            (arg0 as MutableList<Any?>).add(arg)
            Unit
        }

        8 -> {
            val idx = (arg0 as Number).toInt()
            (arg as MatchGroupList).groupAt(idx)
        }

        // The IntRange end is inclusive, so 2..4 on "abcdef" gives "cde".
        9 -> {
            (arg as CharSequence).substring(arg0 as IntRange)
        }

        10 -> {
            // A null throwable means normal completion, and only a failure publishes a FinalState.
            // In both cases the file's path is removed from the shared active set under its lock.
            val result = arg0 as Throwable?
            if (result != null) {
                val flow = (arg as FileDataStore).downstreamFlow
                flow.updateState(null, FinalState(result))
            }
            val store = arg as FileDataStore
            synchronized(FileDataStore.activeFilesLock) {
                FileDataStore.activeFiles.remove(store.file().absolutePath)
            }
            Unit
        }

        11 -> {
            val req = arg0 as Variable
            val host = arg as VariableDependencyTracker
            // The dependents of the changed variable are looked up by its name; a missing entry
            // means nothing is invalidated.
            val waiting = host.dependentKeys[req.getName()] as Set<String>?
            val ids = waiting?.toList()
            ids?.forEach { source ->
                host.cachedResults.remove(source)
                val waiters = host.keyObservers[source] as ObserverList?
                if (waiters != null) {
                    val iterator = ObserverListIterator(waiters)
                    while (iterator.hasNext()) {
                        (iterator.next() as () -> Any?).invoke()
                    }
                }
            }
            Unit
        }

        12 -> {
            // The throwable is ignored and the continuation always resumes with Unit.
            arg0 as Throwable?
            val outcome = Unit
            (arg as Continuation<Any?>).resumeWith(Result.success(outcome))
            outcome
        }

        // It returns true when the value lies outside the range; 1.5 against 0.0..1.0 gives true,
        // and 0.5 gives false.
        13 -> {
            val it = arg0 as FloatEntry
            (arg as ClosedRange<Float>).contains(it.value).not()
        }

        14 -> {
            // A null info sets d to null.
            val info = arg0 as AppSetIdInfo?
            (arg as com.velvovik.internal.services.l_2)
                .d = info?.id
            Unit
        }

        15 -> {
            arg0 as OnBackPressedCallback
            (arg as CropImageActivity).setResultCancel()
            Unit
        }

        16 -> {
            val name = arg0 as String
            // Every declaration observer receives the declared name, in list order.
            for (listener in (arg as VariableController).declarationObservers) {
                listener.invoke(name)
            }
            Unit
        }

        17 -> {
            val name = arg0 as String
            for (listener in (arg as VariableSource).declarationObservers) {
                listener.invoke(name)
            }
            Unit
        }

        18 -> {
            // The completion listener fires whatever the throwable is, null included.
            arg0 as Throwable?
            (arg as CompletionListener).onCompleted()
            Unit
        }

        19 -> {
            val builder = arg0 as ClassSerialDescriptorBuilder
            builder.annotations = emptyList()
            Unit
        }

        20 -> {
            val builder = arg0 as ClassSerialDescriptorBuilder
            // The "value" element is contextual and named after the base class, so a base class
            // Foo gives "kotlinx.serialization.Polymorphic<Foo>".
            builder.element("type", String.serializer().descriptor)
            builder.element(
                "value",
                buildSerialDescriptor(
                    "kotlinx.serialization.Polymorphic<" +
                        (arg as PolymorphicSerializer<*>).baseClass.simpleName + ">",
                    SerialKind.CONTEXTUAL,
                ),
            )
            builder.annotations = emptyList()
            Unit
        }

        21 -> {
            // This formats one element by index; an element "id" whose descriptor's serial name is
            // kotlin.Int gives "id: kotlin.Int".
            val i = (arg0 as Number).toInt()
            (arg as SimpleSerialDescriptor)
                .let { "${it.elementNames[i]}: ${it.elementDescriptors[i].serialName}" }
        }

        22 -> {
            val projection = arg0 as KTypeProjection
            val variance = projection.variance
            // A null variance is a star projection; otherwise the type name gets an in or out
            // prefix, or none when invariant.
            if (variance == null) {
                "*"
            } else {
                val k = projection.type
                val name = k.toString()
                when (variance) {
                    KVariance.INVARIANT -> name
                    KVariance.IN -> "in $name"
                    KVariance.OUT -> "out $name"
                }
            }
        }

        23 -> {
            val builder = arg0 as ClassSerialDescriptorBuilder
            builder.annotations = emptyList()
            Unit
        }

        24 -> {
            val i = (arg0 as Number).toInt()
            (arg as GeneratedSerialDescriptor)
                .let { "${it.elementNames[i]}: ${it.getElementDescriptor(i).serialName}" }
        }

        25 -> {
            val builder = arg0 as ClassSerialDescriptorBuilder
            val serializer = arg as TriplePartsSerializer
            // The order of these calls fixes the element indices: first 0, second 1, third 2.
            builder.element("first", serializer.firstSerializer.descriptor)
            builder.element("second", serializer.secondSerializer.descriptor)
            builder.element("third", serializer.thirdSerializer.descriptor)
            Unit
        }

        26 -> {
            val reader = arg0 as ReadState
            val ids = arg as Set<*>
            // One bound placeholder per id keeps the ids out of the SQL text.
            val query = "\n    SELECT raw_json_id, raw_json_data\n    FROM raw_json\n    WHERE raw_json_id IN\n "
                .plus(ids.joinToString(", ", "(", ")") { "?" })
            // Each id is bound as its toString() form, in the same iteration order as the
            // placeholders.
            val selectionArgs = ids.map { it.toString() }.toTypedArray()
            // The cursor from rawQuery is the result of this case.
            reader.database.rawQuery(query, selectionArgs)
        }

        27 -> {
            val node = arg0 as JsonElement
            val c = arg as TreeEncoder
            // The key is the top tag on the encoder's stack; an empty stack makes last() throw
            // NoSuchElementException.
            c.putElement(
                c.tagStack.last() as String,
                node
            )
            Unit
        }

        28 -> {
            (arg as Ref.ObjectRef<Any?>).element = arg0 as JsonElement
            Unit
        }

        else -> {
            // It returns true when the log id's data tag equals the captured tag's id.
            val logId = arg0 as CompositeLogId
            (arg as DataTag)
                .let { logId.dataTag == it.id }
        }
    }
}
