// Stand-in for DivKit's ErrorCollectors registry (renamed), which cannot be had here: DivKit is not served.
package app.dispatch

import tags.DataTag

class ErrorRegistry {
    private val collectors = LinkedHashMap<String, Collector>()

    fun collectorFor(tag: DataTag, data: Any?): Collector =
        collectors.getOrPut(tag.id) { Collector() }.also { it.data = data }

    class Collector {
        var data: Any? = null
        val observers = LinkedHashSet<ErrorObserver>()
        val errors = ArrayList<Throwable>()
        val warnings = ArrayList<Throwable>()

        fun refresh() {
            for (observer in observers.toList()) observer.invoke(errors, warnings)
        }
    }
}
