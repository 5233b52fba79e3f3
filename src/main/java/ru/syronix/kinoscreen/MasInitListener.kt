/*
 * Logs the outcome of the ad SDK's initialisation under the KinoScreen tag and does nothing else.
 */
package ru.syronix.kinoscreen

import android.util.Log
import com.yodo1.mas.Yodo1Mas

/**
 * The ad mediation's start; the app works the same whether it succeeds.
 */
class MasInitListener : Yodo1Mas.InitListener {
    override fun onInitComplete(success: Boolean) {
        Log.i("KinoScreen", "Ad mediation started: $success")
    }
}
