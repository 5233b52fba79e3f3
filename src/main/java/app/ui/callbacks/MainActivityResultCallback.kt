/*
 * Handles the activity's result launchers, chosen by kind, and casts each output to the type that
 * kind expects. Photo and file results feed startCrop, and the crop result resets and restarts
 * movieSearch. Permission answers either proceed or show a message, and a canceled result finishes
 * the activity. Kind 5 also sets up the builder and consent objects, checks for the main process,
 * and stores the outcome in y6.l_2.d before it handles the launch intent.
 */
package app.ui.callbacks

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.canhub.cropper.CropImageView
import consent.ConsentSettings
import java.lang.ref.WeakReference
import ru.syronix.kinoscreen.R
import ru.syronix.kinoscreen.ui.activities.MainActivity
import utils.ActivityUtils

internal class MainActivityResultCallback<O>(
    private val activity: MainActivity,
    private val kind: Int
) : ActivityResultCallback<O> {
    override fun onActivityResult(output: O) {
        when (kind) {
            0 -> { // photo taken: crop it on success
                val success = output as Boolean
                // A failed capture passes null to startCrop instead of photoUri.
                activity.startCrop(if (success) activity.photoUri else null)
            }
            1 -> { // cropped image: hide the chooser and start a new search
                val result = output as CropImageView.CropResult
                val uri = result.uriContent
                // A crop with no uriContent is ignored, which leaves the current search and views
                // as they are.
                if (uri != null) {
                    activity.searchMenuItem?.isVisible = true
                    val displayController = activity.displayController
                    // chooserHidden makes the hide run once, so later crops skip straight to the
                    // search.
                    if (!displayController.chooserHidden) {
                        val owner = displayController.owner as MainActivity
                        owner.settingsMenuItem?.isVisible = false
                        owner.binding.lvChooser.visibility = View.GONE
                        displayController.setVisible(true)
                        displayController.chooserHidden = true
                    }
                    val movieSearch = activity.movieSearch
                    // A running search is cancelled before its state is reused: isLoading is set
                    // again, pageIndex returns to 0, and the three pending fields are cleared
                    // before search(uri).
                    if (movieSearch.isLoading) {
                        movieSearch.cancel(true)
                    }
                    movieSearch.isLoading = true
                    movieSearch.pageIndex = 0
                    movieSearch.pendingUrl = null
                    movieSearch.pendingQuery = null
                    movieSearch.pendingResult = null
                    movieSearch.search(uri)
                }
            }
            2 -> {
                val result = output as ActivityResult
                // Only RESULT_CANCELED finishes the activity; any other result code is ignored.
                if (result.resultCode == Activity.RESULT_CANCELED) {
                    activity.finish()
                }
            }
            3 -> { // storage permission answered
                val isGranted = output as Boolean
                // A denial only shows a message and nothing is retried.
                if (isGranted) {
                    activity.filePickerLauncher.launch("image/*")
                } else {
                    ActivityUtils.showMessage(R.string.error_need_open_permission, activity)
                }
            }
            4 -> { // camera permission answered
                val isGranted = output as Boolean
                if (isGranted) {
                    activity.launchCamera()
                } else {
                    ActivityUtils.showMessage(R.string.error_need_camera, activity)
                }
            }
            5 -> { // notification permission answered, then the ads setup
                // The notification answer only decides whether a message shows; the setup below
                // runs either way.
                if (!(output as Boolean)) {
                    ActivityUtils.showMessage(R.string.error_need_notification, activity)
                }
                // tagged audience: not children
                if (com.velvovik.internal.services.n_2.m) {
                    y6.l_2.u0(3, "AdsSettings", "Tagged Audience = NOT Children")
                }
                com.velvovik.internal.services.n_2.e.c = 2

                val consentFlow = L2.e_2()
                consentFlow.d = "https://developer.example/legal/privacy.html"
                val builder = com.velvovik.internal.impl.c_2()
                builder.c = "YOUR_CAS_ID"
                val adTypes = arrayOf(j1.c_2.Interstitial)
                builder.e = 0
                builder.e = adTypes[0].a()
                builder.g = consentFlow
                builder.b = ConsentSettings()
                builder.d = false

                val casService = com.velvovik.internal.services.n_2.a(activity)
                val context = casService.b()
                // only the main process initializes the mediation manager
                var isMainProcess = true
                try {
                    // The check defaults to the main process when there is no ActivityManager, no
                    // process list, no entry for myPid or any thrown error.
                    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                    val processes = activityManager?.runningAppProcesses
                    if (processes != null) {
                        val myPid = android.os.Process.myPid()
                        val info = processes.firstOrNull { it.pid == myPid }
                        if (info != null) {
                            // Example: a process whose name has a suffix after the package name
                            // does not equal applicationInfo.processName, so isMainProcess becomes
                            // false.
                            isMainProcess = context.applicationInfo.processName == info.processName
                        }
                    }
                } catch (e: Throwable) {
                    y6.d_2.W(e, "Check main process error:: ", e)
                }

                val mediationManager: j1.f_2
                if (!isMainProcess) {
                    Log.d(
                        "CAS.AI",
                        "Second process initialized!\nThe second process could be created by services such as Yandex App Metric.\nThe code in the Application.onCreate() method runs for each processes.\nMake sure the third party libraries is initialized in the main process only."
                    )
                    // In a second process, n_2.m is cleared, the U0.c_2 call is tried with
                    // failures ignored, and a D2.c_2 is built from builder.c without assigning
                    // casService.
                    com.velvovik.internal.services.n_2.m = false
                    try {
                        U0.c_2.I("Yandex").initMainFromSecondProcess(context)
                    } catch (e: Throwable) {
                        // ignored
                    }
                    mediationManager = D2.c_2(builder.c, 2)
                } else {
                    builder.a = casService
                    // When builder.c is empty and d is false, the error is logged and thrown if b
                    // is null; otherwise l_2.d gets an Invalid D2.c_2 and the method returns after
                    // handling the intent. With d true, the ID becomes demo.
                    if (builder.c.isEmpty()) {
                        if (!builder.d) {
                            Log.e(
                                "CAS.AI",
                                "The CAS ID cannot be empty. You can use .withCasId(BuildConfig.APPLICATION_ID) to set CAS ID for your application."
                            )
                            if (builder.b == null) {
                                throw RuntimeException("The CAS ID cannot be empty. You can use .withCasId(BuildConfig.APPLICATION_ID) to set CAS ID for your application.")
                            }
                            y6.l_2.d = D2.c_2("Invalid", 2)
                            activity.handleSendIntent(activity.intent)
                            return
                        }
                        builder.c = "demo"
                    }
                    // n_2.v maps builder.c to a WeakReference; if the entry is missing or already
                    // cleared, a new e_2 is built from the builder.
                    val existing = (com.velvovik.internal.services.n_2.v[builder.c] as WeakReference<*>?)
                        ?.get() as com.velvovik.internal.impl.e_2?
                    if (existing != null) {
                        if (com.velvovik.internal.services.n_2.m) {
                            Log.d("CAS.AI", "MediationManager with ID " + builder.c + " already initialized")
                        }
                        val listener = builder.b
                        if (listener != null && !existing.h) {
                            existing.j.m(listener)
                        }
                        mediationManager = existing
                    } else {
                        mediationManager = com.velvovik.internal.impl.e_2(builder)
                    }
                }
                // Every path that does not throw ends with handleSendIntent, and it runs only
                // after l_2.d is set.
                y6.l_2.d = mediationManager
                activity.handleSendIntent(activity.intent)
            }
            else -> { // picked file: crop it
                // Any kind outside 0 to 5 is read as a nullable Uri and passed to startCrop as is.
                val uri = output as Uri?
                activity.startCrop(uri)
            }
        }
    }
}
