// Stand-in for Yandex Mobile Ads' integration inspector screen, which cannot be had here: the Yandex Mobile Ads SDK is not served.
package com.yandex.mobile.ads.features.debugpanel.ui

import android.app.Activity
import android.view.View

open class IntegrationInspectorActivity : Activity() {
    companion object {
        @JvmStatic
        fun d(activity: IntegrationInspectorActivity, view: View) {
        }
    }
}
