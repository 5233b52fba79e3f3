// Stand-in for DivKit's error observer Disposable (renamed), which cannot be had here: DivKit is not served.
package app.dispatch

class ObserverSubscription(
    val kind: Int,
    private val collector: ErrorRegistry.Collector,
    private val observer: ErrorObserver,
) {
    fun close() {
        collector.observers.remove(observer)
    }
}
