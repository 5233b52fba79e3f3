/*
 * Each test gets a fresh MainActivity built against a freshly started TmdbServer. It then calls
 * the methods the page invokes, or the WebView's chrome client. It checks the last loaded URL, the
 * next started activity, toasts and notifications. The controller is kept so tests can send the
 * screen to the background and back, and startedResult consumes started intents one at a time, so
 * the order of its calls matters.
 */
package ru.syronix.kinoscreen

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.webkit.ValueCallback
import androidx.exifinterface.media.ExifInterface
import com.squareup.picasso.PicassoProvider
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tmdb.TmdbServer
import utils.Tmdb

/** The old main screen, driven through its JSI callbacks as the image-search page calls them. */
@RunWith(RobolectricTestRunner::class)
class OldMainActivityTest {
    /**
     * JUnit makes a new instance per test, so each test has its own server, started in setUp and
     * stopped in tearDown.
     */
    private val server = TmdbServer()
    private val controller = Robolectric.buildActivity(MainActivity::class.java)
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // Set before setup so the activity's film lookups reach this server.
        Tmdb.baseUrl = server.start()
        activity = controller.setup().get()
    }

    @After
    fun tearDown() = server.stop()

    private fun lastUrl() = shadowOf(activity.wvBrowser).lastLoadedUrl

    /**
     * nextStartedActivity takes the intent off the queue, so a second call sees only a later
     * start.
     */
    private fun startedResult(): Intent {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, intent.component?.className)
        return intent
    }

    @Test
    fun tagsSearchedOneByOneEndInTheResultScreen() {
        // Tags arrive as a JSON array. Only the first is loaded, with spaces turned into '+'.
        activity.startSearch("[\"harbor at night\",\"quiet harbor\"]")
        assertEquals("https://yandex.ru/search/?text=harbor+at+night", lastUrl())
        activity.loadNextTag()
        assertEquals("https://yandex.ru/search/?text=quiet+harbor", lastUrl())
        // A film found on the last tag ends the search.
        activity.addFoundMovie("{\"title\":\"The Quiet Harbor\",\"year\":\"2019\"}")

        // The interstitial stand-in never fills, so the result screen follows at once.
        val intent = startedResult()
        // Rating and poster come from the lookup for this title. The tags are the searched ones,
        // joined with ", ".
        assertTrue(intent.getBooleanExtra("found", false))
        assertEquals("The Quiet Harbor", intent.getStringExtra("title"))
        assertEquals("2019", intent.getStringExtra("year"))
        assertEquals(7.2, intent.getDoubleExtra("rating", 0.0), 0.0)
        assertEquals("https://image.tmdb.org/t/p/w500/quiet-harbor.jpg", intent.getStringExtra("posterUrl"))
        assertEquals("harbor at night, quiet harbor", intent.getStringExtra("tags"))
    }

    @Test
    fun aTitleMissingFromTheFilmsIsLookedUpInTv() {
        // The year is empty, and the test expects year and rating to be filled from the lookup of
        // this title.
        activity.showResult("{\"title\":\"Glass Orchard\",\"year\":\"\"}")
        val intent = startedResult()
        assertEquals("Glass Orchard", intent.getStringExtra("title"))
        assertEquals("2018", intent.getStringExtra("year"))
        assertEquals(8.1, intent.getDoubleExtra("rating", 0.0), 0.0)
    }

    @Test
    fun aOneTagSearchEndsWithItsFilmAndTheNextSearchStartsEmpty() {
        activity.startSearch("[\"Copper Valley\"]")
        activity.addFoundMovie("{\"title\":\"The Quiet Harbor\",\"year\":\"2019\"}")
        assertEquals("The Quiet Harbor", startedResult().getStringExtra("title"))
        // An empty list goes straight to the result screen. The missing "found" extra shows the
        // previous film did not carry over.
        activity.startSearch("[]")
        assertFalse(startedResult().hasExtra("found"))
    }

    @Test
    fun errorCodesShowTheirMessages() {
        activity.showErrorMessage("4")
        assertEquals(activity.getString(R.string.toastStorageCameraError), ShadowToast.getTextOfLatestToast())
        activity.showErrorMessage("1")
        assertEquals(activity.getString(R.string.toastNoInternet), ShadowToast.getTextOfLatestToast())
        // Counting from here isolates code "9": an unknown code shows no toast.
        val shown = ShadowToast.shownToastCount()
        activity.showErrorMessage("9")
        assertEquals(shown, ShadowToast.shownToastCount())
    }

    @Test
    fun inTheBackgroundTheResultIsANotificationUntilTheScreenReturns() {
        // The screen is stopped first, so showResult cannot start the result screen and posts a
        // notification instead.
        controller.pause().stop()
        activity.showResult("{\"title\":\"The Quiet Harbor\",\"year\":\"2019\"}")
        assertNull(shadowOf(activity).nextStartedActivity)

        val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals(activity.getString(R.string.movie_found), shadowOf(notification).contentTitle)
        // The content text is the title followed by the year in brackets.
        assertEquals("The Quiet Harbor (2019)", shadowOf(notification).contentText)
        assertEquals(listOf("More", "Share"), notification.actions.map { it.title.toString() })

        controller.restart().resume()
        // Back in front, the pending result is started once, and the next return finds nothing.
        val intent = startedResult()
        // It opens once: coming back to the screen later opens nothing.
        controller.pause().stop().restart().resume()
        assertNull(shadowOf(activity).nextStartedActivity)
        // The result screen cancels the notification it replaces.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        Robolectric.buildActivity(ResultActivity::class.java, intent).setup()
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
    }

    @Test
    fun theSelectButtonAsksForThePermissions() {
        val down = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0)
        activity.btnSelect.dispatchTouchEvent(down)
        // Pressing sets the background to kino_button_first. Releasing sets kino_button_second and
        // asks for the permissions.
        assertEquals(R.drawable.kino_button_first, shadowOf(activity.btnSelect.background).createdFromResId)
        // The up event is copied from the down event, so time and position match and only the
        // action changes.
        activity.btnSelect.dispatchTouchEvent(MotionEvent.obtain(down).apply { action = MotionEvent.ACTION_UP })
        assertEquals(R.drawable.kino_button_second, shadowOf(activity.btnSelect.background).createdFromResId)

        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(
            listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
            request.requestedPermissions.toList()
        )
        // Request code 1 with a denial shows the storage/camera toast.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(activity.getString(R.string.toastStorageCameraError), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aChosenImageStartsTheSearchAndCancelStopsIt() {
        var received: Array<Uri?>? = null
        shadowOf(activity.wvBrowser).webChromeClient
            .onShowFileChooser(activity.wvBrowser, ValueCallback { received = it }, null)
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        assertEquals("image/*", chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.type)

        val image = Uri.parse("content://media/external/images/1")
        // The result is matched to the pending request by its intent. The picked uri goes back to
        // the page's callback and marks the search as running.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(image))
        assertEquals(listOf(image), received?.toList())
        assertTrue(activity.searching)
        assertEquals(View.VISIBLE, activity.btnCancelSearch.visibility)

        activity.btnCancelSearch.performClick()
        assertFalse(activity.searching)
        assertEquals(View.GONE, activity.btnCancelSearch.visibility)
        // Cancel hides the button and reloads the browser at its start page.
        assertEquals("https://yandex.ru/images", lastUrl())
    }

    @Test
    fun aPhotoTakenThroughTheCameraIsSavedTurnedAndReachesThePage() {
        // Runs before the chooser builds its FileProvider uri, so roots are read from this test's
        // directories rather than an earlier test's.
        forgetFileProviderRoots()
        // The camera feature and a handler for the capture intent are set so the chooser can offer
        // the camera and fill imagePath.
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        handles(Intent(MediaStore.ACTION_IMAGE_CAPTURE))
        var received: Array<Uri?>? = null
        shadowOf(activity.wvBrowser).webChromeClient
            .onShowFileChooser(activity.wvBrowser, ValueCallback { received = it }, null)
        val photo = activity.imagePath!!.removePrefix("file://")
        // The test writes the photo the camera would have written: a 4x2 JPEG tagged with
        // orientation 6.
        File(photo).outputStream().use { Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, it) }
        ExifInterface(photo).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "6") }.saveAttributes()

        // The result carries no data, so the page is handed selectedImgUri, which points at the
        // screen's own file.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertEquals(listOf(MainActivity.selectedImgUri), received?.toList())
        // Orientation 6 turns the 4x2 photo a quarter round before it is saved to the gallery.
        val gallery = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // The first gallery row is read back and decoded, and it must come out 2 wide and 4 high.
        val id = activity.contentResolver.query(gallery, null, null, null, null)!!.use { it.moveToFirst(); it.getLong(it.getColumnIndexOrThrow("_id")) }
        val saved = activity.contentResolver.openInputStream(ContentUris.withAppendedId(gallery, id)).use { BitmapFactory.decodeStream(it) }
        assertEquals(listOf(2, 4), listOf(saved.width, saved.height))
    }
}
