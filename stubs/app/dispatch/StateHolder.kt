// Stand-in for the renamed DivKit / CAS holder of state fields, which cannot be had here: neither library is served.
package app.dispatch

class StateHolder {
    var value: Any? = null
    var onUpdate: ((Any?) -> Any?)? = null
    var webView: Any? = null
    var mraidController: Any? = null
    var calendarHandler: Any? = null
    var observer: Any? = null
    var registry: Any? = null
    var subscription: Any? = null

    fun update(newValue: Any?) {
        value = newValue
        onUpdate?.invoke(newValue)
    }
}
