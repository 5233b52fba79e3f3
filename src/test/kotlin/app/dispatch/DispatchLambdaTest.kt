/*
 * JVM tests of DispatchLambda, whose second constructor argument picks what an invoke does. Kind 0
 * stores error lists in a model, kind 2 checks type compatibility, kind 4 checks an emission
 * against a coroutine context, and kind 5 routes a failure.
 */
package app.dispatch

import app.evaluation.ValueType.*
import kotlin.coroutines.AbstractCoroutineContextElement as Element
import kotlin.coroutines.CoroutineContext
import org.junit.Assert.*
import org.junit.Test

class DispatchLambdaTest {
    /**
     * A test job with an optional parent, so that chains of ancestors can be built.
     */
    private class Job(override val parent: kotlinx.coroutines.Job? = null) : d6.s_2()
    /**
     * A context element with its own key, used to check element matching by identity.
     */
    private class Name : Element(Key) { companion object Key : CoroutineContext.Key<Name> }

    @Test
    fun errorListsBecomeTheLast25Details() {
        val model = ErrorModel(ErrorViewState())
        // Thirty plain errors plus one with a cause make 31, which is more than the 25 that are
        // kept.
        val errors = (1..30).map { Exception("e$it") } + Exception("x", Exception("y"))
        DispatchLambda(model, 0)(errors, emptyList<Throwable>())
        val lines = model.viewState.errorDetails.lines()
        assertEquals(31, model.viewState.errorCount)
        // Only the last 25 are kept. With 31 items, 6 are dropped, so item 1 is e7, and item 25,
        // the last, shows its cause.
        assertEquals(listOf("Last 25 errors:", " - e7", " - x (cause: java.lang.Exception: y)"), lines.slice(listOf(0, 1, 25)))
        DispatchLambda(model, 0)(emptyList<Throwable>(), listOf(Exception("w")))
        // A new call replaces both lists, so the error count drops to 0, only the error header is
        // left, and the details flag stays false.
        assertEquals(ErrorViewState(false, 0, 1, "Last 25 errors:\n", "Last 25 warnings:\n - w"), model.viewState)
    }

    @Test
    fun integerIsAcceptedWhereNumberIsDeclared() {
        val fits = DispatchLambda(null, 2)
        // INTEGER fits where NUMBER is declared, but NUMBER does not fit where INTEGER is
        // declared.
        assertEquals(listOf(true, true, false), listOf(fits(INTEGER, NUMBER), fits(NUMBER, NUMBER), fits(NUMBER, INTEGER)))
    }

    @Test
    fun emissionMustComeFromTheCollectorsJob() {
        val job = Job()
        val name = Name()
        val check = DispatchLambda(c6.z_2(job + name), 4)
        // From input 2, a job descended from the collector's job and the collector's own Name
        // element both give 3. A different Name instance gives Int.MIN_VALUE.
        assertEquals(listOf(3, 3, Int.MIN_VALUE), listOf(check(2, Job(Job(job))), check(2, name), check(2, Name())))
        // Input 0 with an unrelated job throws when the context holds a job. When the context has
        // no job, the same call returns 0.
        assertThrows(IllegalStateException::class.java) { check(0, Job()) }
        assertEquals(0, DispatchLambda(c6.z_2(name), 4)(0, Job()))
    }

    @Test
    fun badRegexIsCollectedOtherErrorsRunTheFallback() {
        val collector = ErrorCollector()
        var fallbacks = 0
        for (e in listOf(runCatching { Regex("[a") }.exceptionOrNull(), IllegalStateException()))
            // Kind 5 routes each failure: the regex syntax error goes to the collector and the
            // IllegalStateException runs the fallback.
            DispatchLambda(collector, 5)(e, { fallbacks++ })
        // The collector gets exactly one error, whose message quotes the bad pattern, and the
        // fallback runs once.
        assertEquals("Invalid regex pattern '[a'." to 1, collector.errors.single().message to fallbacks)
    }
}
