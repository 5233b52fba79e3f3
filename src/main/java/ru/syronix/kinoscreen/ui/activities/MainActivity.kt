/*
 * Runs the main screen: it inflates and checks the main layout, wires the photo and gallery
 * buttons, wraps the layout's web view in a SearchWebView, and tracks whether the device is
 * online. The activity-result launchers are fields, so each is registered while the activity is
 * constructed, and each sends its result to a MainActivityResultCallback tagged with its own
 * integer code. Images come in from a camera capture into a cache file shared through a
 * FileProvider URI, or from an ACTION_SEND share, and startCrop hands a URI to the cropper.
 * binding and movieSearch are lateinit and set only in onCreate, so any method that reads them has
 * to run after onCreate. onDestroy undoes the shared network and notification state that onCreate
 * sets up.
 */
package ru.syronix.kinoscreen.ui.activities

import tasks.DelayedTask

import databinding.MainBinding

import app.dispatch.ClickDispatcher

import app.render.ChooserState

import network.NetworkCallbackHolder

import runnables.ActivityRunnable

import notifications.NotificationChannels
import notifications.NotificationHelper

import app.mainthread.MainHandler

import base.BaseActivity

import app.ui.callbacks.MainActivityLambda
import app.ui.callbacks.MainActivityResultCallback
import app.ui.callbacks.MainClickListener
import app.ui.callbacks.SearchWebView

import utils.ActivityUtils

import listeners.MovieSearchCallback

import models.MovieInfo

import app.AppSession

import views.ViewLookup

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.activity.result.contract.ActivityResultContracts

import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.google.android.material.snackbar.Snackbar

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import ru.syronix.kinoscreen.R
import ru.syronix.kinoscreen.ui.activities.onboarding.OnboardingActivity

class MainActivity : BaseActivity() {
    lateinit var binding: MainBinding

    lateinit var movieSearch: SearchWebView

    var settingsMenuItem: MenuItem? = null
    var searchMenuItem: MenuItem? = null

    var permissions: Array<String>? = null

    var items: Array<MovieInfo>? = null

    /**
     * Holds the URI the camera writes into, because TakePicture reports only a Boolean and not the
     * URI.
     */
    var photoUri: Uri? = null
    var filePath: String? = null

    /**
     * Set by handleSendIntent from EXTRA_STREAM, and null if the share carried no stream.
     */
    var sharedImageUri: Uri? = null

    /**
     * Starts at 1 and changes only through setSearchType, which also reloads the search.
     */
    var searchType: Int = 1
        private set
    /**
     * True only between onResume and onPause.
     */
    var resumed = false
    var searchEnabled = false

    /**
     * registerForActivityResult must be called before the activity is started, and field
     * initializers meet that rule.
     */
    val onboardingLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MainActivityResultCallback(this, 2))

    val storagePermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), MainActivityResultCallback(this, 3))

    /**
     * Uses the RequestPermission contract, like the launchers on either side of it, so its result
     * is a granted flag.
     */
    val imagePickerLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), MainActivityResultCallback(this, 4))

    val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), MainActivityResultCallback(this, 5))

    /**
     * GetContent is launched with a MIME filter and returns the chosen content URI, or null on
     * cancel.
     */
    val filePickerLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent(), MainActivityResultCallback(this, 6))

    val cameraLauncher =
        registerForActivityResult(ActivityResultContracts.TakePicture(), MainActivityResultCallback(this, 0))

    val cropLauncher =
        registerForActivityResult(CropImageContract(), MainActivityResultCallback(this, 1))

    // Cast picks the Any-typed constructor rather than the Context one
    val displayController = ChooserState(this as Any)

    /**
     * Always hides the search menu item, lets displayController show or hide the search area from
     * enable, and gives the web view its active flag from the searchEnabled field.
     */
    fun refreshSearch(enable: Boolean) {
        searchMenuItem?.isVisible = false

        displayController.showSearch(enable)

        movieSearch.setSearchActive(searchEnabled)
    }

    @Suppress("DEPRECATION")
    fun handleSendIntent(intent: Intent?) {
        if (intent != null && intent.action == Intent.ACTION_SEND) {
            val type = intent.type
            if (type != null && type.startsWith("image/")) {
                sharedImageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
                } else {
                    intent.getParcelableExtra(Intent.EXTRA_STREAM)
                }
                MainHandler.postMainDelayed(ActivityRunnable(this, 7), 100L)
            }
        }
    }

    /**
     * The pattern gives a 15-character prefix such as 8 date digits, an underscore and 6 time
     * digits, which is above the 3-character minimum of createTempFile. createTempFile adds random
     * digits before ".jpg". An IOException, for example an unwritable cache dir, leaves file null
     * and shows temp_file_error instead of opening the camera.
     */
    fun launchCamera() {
        val timeStamp =
            SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(
                Date()
            )

        val file = try {
            File.createTempFile(timeStamp, ".jpg", cacheDir)
        } catch (e: IllegalArgumentException) {
            null
        } catch (e: IOException) {
            null
        }

        file?.deleteOnExit()

        if (file != null) {
            // The authority has to match a provider declared for this package, or getUriForFile
            // throws.
            photoUri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
            cameraLauncher.launch(photoUri)
        } else {
            ActivityUtils.showMessage(R.string.temp_file_error, this)
        }
    }

    /**
     * A null URI is ignored without any message. The options turn on guidelines and set the border
     * colour, the crop button icon and the crop screen's background colour.
     */
    fun startCrop(uri: Uri?) {
        if (uri != null) {
            val guidelines = CropImageView.Guidelines.ON
            val statusColor = getColor(R.color.crop_status_bar)
            val borderColor = getColor(R.color.crop_border)
            val cropOptions = CropImageOptions(
                guidelines = guidelines,
                borderLineColor = borderColor,
                cropMenuCropButtonIcon = R.drawable.crop_tool_icon,
                activityBackgroundColor = statusColor
            )

            val options = CropImageContractOptions(uri, cropOptions)
            cropLauncher.launch(options)
        }
    }

    /**
     * The new MovieSearchCallback is attached before load(null), so it receives the load's events.
     * DelayedTask with code 3 is then posted 100 ms later.
     */
    fun setSearchType(searchType: Int) {
        this.searchType = searchType
        movieSearch.stateListener = MovieSearchCallback(this, 25)
        movieSearch.load(null)
        MainHandler.postMainDelayed(DelayedTask(movieSearch, 3), 100L)
    }

    /**
     * If the system says a rationale should be shown, the launch waits behind the snackbar's OK.
     * Otherwise the permission request starts at once.
     */
    fun requestPermissionWithRationale(
        permission: String,
        permissionLauncher: ActivityResultLauncher<String>,
        @StringRes message: Int
    ) {
        val action = { permissionLauncher.launch(permission) }

        if (shouldShowRequestPermissionRationale(permission)) {
            val snackBarAction = ClickDispatcher(action, 1)
            val text = getString(message)

            // An indefinite bar on the content view, with an OK action that runs the launch.
            val bar = Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_INDEFINITE)
            bar.setActionTextColor(getColor(R.color.crop_border))
            // Raises the text's line limit to 5 so that a long rationale message is not cut off.
            bar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).maxLines = 5
            bar.setAction("OK", snackBarAction)
            bar.show()
        } else {
            action()
        }
    }

    /**
     * Each view is looked up in order, and missingId is updated just before each lookup. If
     * ivImage is absent, for example, the nesting stops with missingId equal to R.id.ivImage, and
     * the exception at the end names that view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Bind the views of the main layout
        val view = layoutInflater.inflate(R.layout.main_screen, null, false)
        var missingId = R.id.btnFirst
        val photoButton = ViewLookup.find(R.id.btnFirst, view) as ImageButton?
        if (photoButton != null) {
            missingId = R.id.btnSecond
            val galleryButton = ViewLookup.find(R.id.btnSecond, view) as ImageButton?
            if (galleryButton != null) {
                missingId = R.id.ivImage
                val image = ViewLookup.find(R.id.ivImage, view) as ImageView?
                if (image != null) {
                    missingId = R.id.ivLoading
                    val loadingIcon = ViewLookup.find(R.id.ivLoading, view) as ImageView?
                    if (loadingIcon != null) {
                        missingId = R.id.lvChooser
                        val chooserLayout = ViewLookup.find(R.id.lvChooser, view) as LinearLayout?
                        if (chooserLayout != null) {
                            missingId = R.id.lvNoConnection
                            val noConnectionLayout = ViewLookup.find(R.id.lvNoConnection, view) as LinearLayout?
                            if (noConnectionLayout != null) {
                                missingId = R.id.statusText
                                // statusText must exist but is not kept in the binding.
                                if ((ViewLookup.find(R.id.statusText, view) as TextView?) != null) {
                                    missingId = R.id.textMessage
                                    val messageText = ViewLookup.find(R.id.textMessage, view) as TextView?
                                    if (messageText != null) {
                                        missingId = R.id.web
                                        val web = ViewLookup.find(R.id.web, view) as WebView?
                                        if (web != null) {
                                            // A layout root that is not a ConstraintLayout throws
                                            // ClassCastException here.
                                            val root = view as ConstraintLayout
                                            val binding = MainBinding(
                                                root, photoButton, galleryButton, image, loadingIcon,
                                                chooserLayout, noConnectionLayout, messageText, web
                                            )

                                            galleryButton.startAnimation(
                                                ActivityUtils.loadAnimation(
                                                    R.anim.pulse, this
                                                )
                                            )

                                            setContentView(root)

                                            // binding is assigned before the listeners and
                                            // movieSearch, which read it, are created.
                                            this.binding = binding

                                            ActivityUtils.addBackCallback(onBackPressedDispatcher, MainActivityLambda(this, 1))

                                            galleryButton.setOnClickListener(MainClickListener(this, 0))

                                            photoButton.setOnClickListener(MainClickListener(this, 1))

                                            movieSearch = SearchWebView(this, this.binding.web as WebView)

                                            val connectivityListener = MainActivityLambda(this, 0)

                                            val connectivityManager: ConnectivityManager =
                                                getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

                                            var deviceIsOnline = false

                                            // The device counts as online only if the active
                                            // network has a Wi-Fi, cellular or Ethernet transport.
                                            // No active network, or no capabilities for it, leaves
                                            // the value false.
                                            connectivityManager.activeNetwork?.let { activeNetwork ->
                                                connectivityManager.getNetworkCapabilities(activeNetwork)?.let { networkCapabilities ->
                                                    deviceIsOnline =
                                                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                                                }
                                            }

                                            ActivityUtils.isOnline = deviceIsOnline

                                            // The listener gets the initial state once,
                                            // synchronously, before any network callback runs.
                                            connectivityListener.invoke(deviceIsOnline)

                                            // The holder is stored in ActivityUtils so onDestroy
                                            // can remove it from the main handler, and the `!!`
                                            // below reads that same field straight after assigning
                                            // it.
                                            ActivityUtils.networkCallback = NetworkCallbackHolder(
                                                connectivityManager,
                                                false,
                                                ActivityRunnable(connectivityListener, 4),
                                                connectivityListener,
                                                4
                                            )

                                            val networkCallback = ActivityUtils.networkCallback

                                            MainHandler.postMainDelayed(networkCallback!!, 1000L)

                                            // Asked last, after the screen is fully wired. On API
                                            // 33+ this is a runtime permission.
                                            requestPermissionWithRationale(
                                                "android.permission.POST_NOTIFICATIONS",
                                                notificationPermissionLauncher,
                                                R.string.permission_notifications
                                            )
                                            // Returning here skips the exception that is reached
                                            // only when a view is missing.
                                            return
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives the full "package:id/name" form of the missing view's ID.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    /**
     * Runs each time the menu is created. It keeps both items for later use, and opens onboarding
     * when ChooserState, built here from the application context, reports a first launch.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)

        settingsMenuItem = menu.findItem(R.id.settings)
        searchMenuItem = menu.findItem(R.id.search)

        if (ChooserState(applicationContext).isFirstLaunch) {
            val onboardingIntent = Intent(this, OnboardingActivity::class.java)
            onboardingLauncher.launch(onboardingIntent)
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Removes the pending network runnable so it cannot run after the activity is gone, and clears
     * the online flag.
     */
    override fun onDestroy() {
        ActivityUtils.networkCallback?.let {
            MainHandler.removeMainCallbacks(it)
        }

        ActivityUtils.isOnline = false

        val notificationManager =
            NotificationHelper(this).manager

        notificationManager.cancelAll()

        // Notification channels exist only from API 26, so they are cleared only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannels
                .clear(notificationManager)
        }

        AppSession.state = 1

        super.onDestroy()
    }

    /**
     * Handles shares that arrive while this activity instance is reused.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleSendIntent(intent)
    }

    /**
     * The search and settings items consume the click, and every other item goes to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            R.id.search -> {
                refreshSearch(true)
                true
            }

            R.id.settings -> {
                ActivityUtils.openActivity(this, SettingsActivity::class.java)
                true
            }

            else -> super.onOptionsItemSelected(item)
        }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }
}
