// Stand-in for an InMobi ad unit internal, which cannot be had here: the InMobi SDK is not served.
package com.inmobi.media

import app.async.TaskHandle
import app.async.TaskResult

class E0_2 {
    companion object {
        @JvmStatic
        fun a(unit: E0_2, handle: TaskHandle, result: TaskResult) {
            handle.complete(result)
        }
    }
}
