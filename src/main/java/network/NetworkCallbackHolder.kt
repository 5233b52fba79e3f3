/*
 * Tracks whether a default network is up, caching the answer in ActivityUtils and posting a notice
 * only when the state really changes.
 */
package network

import android.net.ConnectivityManager
import android.net.Network
import app.mainthread.MainHandler
import utils.ActivityUtils

/**
 * Watches the default network once run: each change of the online state is stored in
 * ActivityUtils.isOnline and reported on the main thread through notifier, which tells listener.
 */
class NetworkCallbackHolder(
    private val manager: ConnectivityManager,
    private var online: Boolean,
    private val notifier: Runnable,
    val listener: (Any?) -> Unit,
    kind: Int
) : Runnable {
    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = report(true)

        override fun onLost(network: Network) = report(false)
    }

    override fun run() {
        // Starts from the shared value, not the constructor's, so the first callback is compared
        // with what ActivityUtils already holds.
        online = ActivityUtils.isOnline
        manager.registerDefaultNetworkCallback(callback)
    }

    private fun report(state: Boolean) {
        // Repeated reports of the same state post nothing.
        if (state == online) return
        online = state
        ActivityUtils.isOnline = state
        // Network callbacks arrive on a ConnectivityManager thread, so the notifier is posted to
        // the main thread.
        MainHandler.mainHandler.post(notifier)
    }
}
