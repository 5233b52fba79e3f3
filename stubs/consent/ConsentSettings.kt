// Stand-in for the CAS.AI consent/initialization listener, which cannot be had here: CAS SDK not served.
package consent

open class ConsentSettings {
    var initializedManager: j1.f_2? = null
        private set

    open fun onCASInitialized(manager: j1.f_2) {
        initializedManager = manager
    }
}
