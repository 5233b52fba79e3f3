/*
 * Checks MainActivity under Robolectric: how it opens online and offline, the onboarding on a
 * first launch, the notification permission prompt and what leaving clears. setUp stores first_run
 * as false in the "settings" preferences so that open() skips the onboarding, and a test that
 * wants the onboarding writes true before opening. online() sets the active network's capabilities
 * and has to run before open(), because the tests expect the activity to pick the search page or
 * the no-connection panel while it is being set up. Most checks read Robolectric shadows: the
 * WebView's last loaded URL, the started intents, the requested permissions and the latest toast.
 */
package ru.syronix.kinoscreen.ui.activities

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import app.AppSession
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import ru.syronix.kinoscreen.R
import ru.syronix.kinoscreen.ui.activities.onboarding.OnboardingActivity
import java.time.Duration

/** The new main screen: opening online and offline, the start permissions, leaving. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The shadow of this service is what online() changes and what the online test reads to count
     * the registered network callbacks.
     */
    private val connectivity = app.getSystemService(ConnectivityManager::class.java)

    @Before
    fun setUp() {
        // commit() writes at once, so the flag is in place before open() builds the activity that
        // reads it.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("first_run", false).commit()
    }

    /**
     * With online false the capabilities get no transport at all, which the offline test expects
     * to count as no connection; true adds Wi-Fi.
     */
    private fun online(online: Boolean) {
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // Only the capabilities of the currently active network are replaced, so the activity has
        // to ask about that network.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so each test starts from a
     * resumed, visible activity, and any permission request made on the way is already recorded.
     */
    private fun open(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    @Test
    fun onlineTheChooserAndTheImageSearchPageOpen() {
        online(true)
        val controller = open()
        val activity = controller.get()
        // The shadow WebView loads nothing and only records the URL it was given.
        assertEquals("https://ya.ru/images/touch/", shadowOf(activity.binding.web).lastLoadedUrl)
        // The chooser waits for the image-search page.
        assertEquals(View.GONE, activity.binding.lvChooser.visibility)
        // The test plays the page by calling the WebViewClient itself, since no real page ever
        // finishes.
        shadowOf(activity.binding.web).webViewClient.onPageFinished(activity.binding.web, "https://ya.ru/images/touch/")
        assertEquals(View.VISIBLE, activity.binding.lvChooser.visibility)
        assertEquals(View.GONE, activity.binding.lvNoConnection.visibility)
        // The search menu item is expected to exist once setup() has created the options menu.
        assertNotNull(activity.searchMenuItem)

        // The connection watch starts 1 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Exactly one callback is expected, so a watch registered twice would fail here as well as
        // a missing one.
        assertEquals(1, shadowOf(connectivity).networkCallbacks.size)

        // RoboMenuItem is a bare fake that carries only the id, which is all the handler is given.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.settings))
        // nextStartedActivity takes the most recent started intent off the shadow's queue.
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        // Back on an idle screen closes it.
        activity.onBackPressedDispatcher.onBackPressed()
        // Contrast anUploadErrorAndBackEndTheSearch in SearchFlowTest, where back during a search
        // ends the search but keeps the screen open.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun offlineTheNoConnectionPanelShowsARotatingIcon() {
        online(false)
        val activity = open().get()
        assertEquals(View.GONE, activity.binding.lvChooser.visibility)
        assertEquals(View.VISIBLE, activity.binding.lvNoConnection.visibility)
        assertNotNull(activity.binding.loadingIcon.animation)
        // No URL at all was given to the WebView offline, not even the search page.
        assertEquals(null, shadowOf(activity.binding.web).lastLoadedUrl)
    }

    @Test
    fun theFirstLaunchShowsTheOnboardingAndItsCancelClosesTheScreen() {
        // Overwrites the false that setUp stored, and it must come before open(), which reads it.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("first_run", true).commit()
        val activity = open().get()
        // Unlike nextStartedActivity, this also keeps the request code that receiveResult needs to
        // route the answer back.
        val onboarding = shadowOf(activity).nextStartedActivityForResult
        assertEquals(OnboardingActivity::class.java.name, onboarding.intent.component?.className)
        // Delivers a cancelled onboarding to the activity; the test expects the screen to close
        // rather than continue.
        shadowOf(activity).receiveResult(onboarding.intent, android.app.Activity.RESULT_CANCELED, null)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun notificationPermissionRefusedShowsAMessage() {
        val activity = open().get()
        // The permission was never granted in this test, so the activity asks for it while setup()
        // runs.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        // The answer keeps the request code of the real request, so the activity's own handler
        // receives it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(activity.getString(R.string.error_need_notification), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withARationaleThePermissionWaitsForTheBarsOk() {
        // With the rationale flag set before opening, the activity is expected to show a Snackbar
        // instead of asking straight away.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true)
        val activity = open().get()
        // Runs the posted work that attaches the bar to the view tree.
        shadowOf(Looper.getMainLooper()).idle()
        val content = activity.findViewById<android.view.ViewGroup>(android.R.id.content)
        // single() fails both when no bar was shown and when two were.
        val bar = (0 until content.childCount).map { content.getChildAt(it) }
            .filterIsInstance<Snackbar.SnackbarLayout>().single()
        // The Snackbar's layout holds its content layout as its first child, which owns the
        // message and the action views.
        val layout = bar.getChildAt(0) as SnackbarContentLayout
        assertEquals(activity.getString(R.string.permission_notifications), layout.messageView.text.toString())
        // Nothing has been requested yet: the request waits for the bar's action.
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
        layout.actionView.performClick()
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
    }

    @Test
    fun leavingCancelsTheNotificationsAndClearsTheChannels() {
        val manager = app.getSystemService(NotificationManager::class.java)
        // The channel exists before the activity opens, so the check after destroy shows that
        // leaving removes channels it did not create in this run.
        manager.createNotificationChannel(NotificationChannel("KinoScreen", "Film recognition", NotificationManager.IMPORTANCE_DEFAULT))
        val controller = open()
        // The lifecycle is driven in its real order; the channels are checked only once destroy
        // has run.
        controller.pause().stop().destroy()
        assertTrue(manager.notificationChannels.isEmpty())
        assertEquals(1, AppSession.state)
    }
}
