// Stand-in for DivKit's expression variable dependency tracker (renamed), which cannot be had here: DivKit is not served.
package evaluation

import observers.ObserverList

class VariableDependencyTracker {
    val dependentKeys = LinkedHashMap<String, MutableSet<String>>()
    val cachedResults = LinkedHashMap<String, Any?>()
    val keyObservers = LinkedHashMap<String, ObserverList>()
}
