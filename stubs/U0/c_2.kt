// Stand-in for the CAS.AI adapter registry, which cannot be had here: CAS SDK not served.
package U0

import android.content.Context

object c_2 {
    private val adapters = HashMap<String, Adapter>()

    @JvmStatic
    fun I(network: String): Adapter = synchronized(adapters) {
        adapters.getOrPut(network) { Adapter(network) }
    }

    class Adapter(@JvmField val network: String) {
        @JvmField var mainInitialized: Boolean = false

        fun initMainFromSecondProcess(context: Context) {
            mainInitialized = true
        }
    }
}
