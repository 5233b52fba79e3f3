package app.web

import android.os.Looper
import android.webkit.JavascriptInterface

import app.mainthread.MainHandler

class UploadBridge(val owner: WebSearchController) {

    /**
     * Called from page script when the upload fails; shows the upload error message.
     */
    @JavascriptInterface
    fun onUploadClickError() {

        val mainLooper = MainHandler.mainLooper
        val task = SearchResultTask(owner, 1)
        // JavaScript calls arrive off the main thread; the task itself must run on it
        if (Looper.myLooper() == mainLooper) {
            task.run()
        } else {
            MainHandler.mainHandler.post(task)
        }
    }
}
