// Stand-in for an ad SDK signals listener, which cannot be had here: ad SDK not served.
package y3

interface a_2 {
    fun onSignalsCollected(signals: String)

    fun onSignalsCollectionFailed(error: String)
}
