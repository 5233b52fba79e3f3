/*
 * Drives MainActivity's film search under Robolectric from each way in to its end: the result
 * screen, a notification or an error toast. setUp fakes Wi-Fi, grants the notification permission
 * so that no prompt gets in the way, starts a local RatingServer and points
 * WebSearchController.ratingBaseUrl at it, and only then builds the activity; tearDown stops the
 * server. A search goes through the helpers in order: searchStarted crops the image and starts the
 * upload, uploaded answers the file chooser and the upload polls, the test gives the page's
 * answer, searchPageFound serves each search page, and resultIntent waits for the result screen.
 * The looper's clock moves only through idle, while resultIntent and the cancel test also sleep in
 * real time so that work outside the looper, such as the rating request, can finish.
 */
package ru.syronix.kinoscreen.ui.activities

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.webkit.ValueCallback
import app.web.JsResultCallback
import app.web.SearchResultTask
import app.web.UploadBridge
import app.web.WebSearchController
import app.web.WebTask
import com.canhub.cropper.CropImageActivity
import kotlin.jvm.internal.Ref
import models.MovieInfo
import org.json.JSONObject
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import rating.RatingServer
import ru.syronix.kinoscreen.R
import ru.syronix.kinoscreen.forgetFileProviderRoots
import ru.syronix.kinoscreen.ui.activities.result.ResultActivity
import java.net.URLEncoder
import java.time.Duration

/**
 * The film search from each way in (gallery, camera, shared image) to its ending. The WebView runs
 * no page: the test plays the page's part, answering the scripts the app evaluates and calling its
 * bridge.
 */
@RunWith(RobolectricTestRunner::class)
class SearchFlowTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A fresh server per test; it is started in setUp and stopped in tearDown.
     */
    private val ratings = RatingServer()
    /**
     * The one image that every way in hands over; the file chooser and the crop screen are both
     * expected to receive exactly this uri.
     */
    private val image = Uri.parse("content://media/external/images/7")
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("first_run", false).commit()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // Granted up front so setUp's activity makes no notification request that the permission
        // tests would then read as theirs.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // start() returns the server's base URL, which is set before the activity exists so the
        // search it makes asks this server.
        WebSearchController.ratingBaseUrl = ratings.start()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
    }

    @After
    fun tearDown() = ratings.stop()

    /**
     * idleFor moves the main looper's fake clock on by millis and runs what falls due; with 0 it
     * runs only what is already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * A getter, so each use shadows the WebView of the current activity's binding.
     */
    private val web get() = shadowOf(activity.binding.web)

    /** The page that the WebView was last told to load has finished. */
    private fun pageLoaded() = web.webViewClient.onPageFinished(activity.binding.web, web.lastLoadedUrl)

    /** The next screen started for a result, permission requests left aside. */
    private fun started(): Intent = generateSequence { shadowOf(activity).nextStartedActivityForResult?.intent }
        .first { it.action != "android.content.pm.action.REQUEST_PERMISSIONS" }

    /**
     * The sequence drains every queued started-for-result intent until the queue gives null, so it
     * also consumes intents that a later started() would otherwise see.
     */
    private fun noCrop() = assertTrue(generateSequence { shadowOf(activity).nextStartedActivityForResult?.intent }
        .none { it.component?.className == CropImageActivity::class.java.name })

    /** The crop screen was launched for uri; it answers with the image uncropped. */
    private fun cropped(uri: Uri) {
        val crop = started()
        assertEquals(CropImageActivity::class.java.name, crop.component?.className)
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra(CropImageActivity.EXTRA_SOURCE, uri))
        // Runs what the activity posted while handling the crop result.
        idle()
    }

    /** The page opens its file chooser, takes the image and reports the upload as done. */
    private fun uploaded(): ValueCallback<String> {
        var chosen: Array<Uri>? = null
        // The test calls the chrome client itself, as the page's file input would, and keeps what
        // the activity hands back.
        web.webChromeClient.onShowFileChooser(activity.binding.web, ValueCallback { chosen = it }, null)
        assertEquals(listOf(image), chosen?.toList())
        // The first upload-state poll is expected within 100 ms of the chooser closing.
        idle(100)
        assertEquals(activity.movieSearch.uploadStateScript, web.lastEvaluatedJavascript)
        // The callback gets the script's result as a JSON string literal, quotes included;
        // "uploading" keeps the poll going.
        web.lastEvaluatedJavascriptCallback.onReceiveValue("\"uploading\"")
        // Another 100 ms lets the next poll fall due, which the "done" answer then ends.
        idle(100)
        web.lastEvaluatedJavascriptCallback.onReceiveValue("\"done\"")
        idle()
        assertEquals(activity.movieSearch.moviePageScript, web.lastEvaluatedJavascript)
        // The caller answers this last callback with the page's answer for the film.
        return web.lastEvaluatedJavascriptCallback
    }

    /** The search page of the current query has loaded, and its script found film there. */
    private fun searchPageFound(film: MovieInfo) {
        // Reporting the page as finished makes the activity evaluate its search script, which
        // idle() lets run.
        pageLoaded()
        idle()
        val json = JSONObject().put("title", film.title).put("year", film.year).toString()
        // The JSON is URL-encoded and then quoted as a JS string: for Harbor Lights the callback
        // gets "%7B%22title%22%3A%22Harbor+Lights%22%2C%22year%22%3A%222019%22%7D" with its
        // quotes.
        web.lastEvaluatedJavascriptCallback.onReceiveValue("\"" + URLEncoder.encode(json, "UTF-8") + "\"")
        idle()
    }

    /** The page's answer for a film that it recognised directly. */
    private val recognised = "{\"title\":\"The Quiet Harbor\",\"year\":\"2019\",\"kpId\":\"301\"}"

    private fun searchStarted() {
        // Starts from the crop step directly, skipping the buttons and their permission checks.
        activity.startCrop(image)
        cropped(image)
        assertTrue(activity.movieSearch.isLoading)
        // The test expects the upload to start by loading a javascript: URL into the page already
        // shown.
        assertTrue(web.lastLoadedUrl.startsWith("javascript:"))
    }

    private fun resultIntent(): Intent {
        // Up to 100 rounds of a 20 ms sleep and an idle, about two seconds; each round drains
        // nextStartedActivity, so other started activities are consumed and lost.
        repeat(100) {
            generateSequence { shadowOf(activity).nextStartedActivity }
                .firstOrNull { it.component?.className == ResultActivity::class.java.name }?.let { return it }
            Thread.sleep(20)
            idle()
        }
        throw AssertionError("The result screen was not started")
    }

    private fun foundMovies(intent: Intent) =
        intent.getStringArrayListExtra("foundMovies")!!.map { MovieInfo.fromJson(JSONObject(it)) }

    @Test
    fun galleryAsksForStorageThenCropsThePickedImage() {
        activity.binding.btnSecond.performClick()
        // The permission request is expected within 100 ms of the click.
        idle(100)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), request.requestedPermissions.toList())
        // -1 is PackageManager.PERMISSION_DENIED.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        assertEquals(activity.getString(R.string.error_need_open_permission), ShadowToast.getTextOfLatestToast())

        // Once the permission is granted, the second click goes straight to the picker with no
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        activity.binding.btnSecond.performClick()
        idle(100)
        val pick = started()
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        assertEquals("image/*", pick.type)
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(image))
        cropped(image)
        // The activity keeps the picked uri in its string form.
        assertEquals(image.toString(), activity.filePath)
        assertTrue(activity.movieSearch.isLoading)
    }

    @Test
    fun cameraAsksForTheCameraThenCropsThePhoto() {
        forgetFileProviderRoots()
        activity.binding.btnFirst.performClick()
        idle(100)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        assertEquals(activity.getString(R.string.error_need_camera), ShadowToast.getTextOfLatestToast())

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity.binding.btnFirst.performClick()
        idle(100)
        val capture = started()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The click has already created the photo uri before launching the camera; the !! fails if
        // it did not.
        val photo = activity.photoUri!!
        assertEquals("ru.syronix.kinoscreen.fileprovider", photo.authority)

        // A failed capture crops nothing; a taken photo goes to the crop screen.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null)
        noCrop()
        // The cancelled capture consumed the first launch, so the camera is launched again with
        // the same uri.
        activity.cameraLauncher.launch(photo)
        // started() here takes the capture intent itself; the call on the next line then finds the
        // crop screen.
        shadowOf(activity).receiveResult(started(), Activity.RESULT_OK, null)
        assertEquals(photo, started().getParcelableExtra(CropImageActivity.EXTRA_SOURCE, Uri::class.java))
    }

    @Test
    fun aSharedImageIsCroppedAtLaunchAndThroughANewIntent() {
        val share = Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image)
        // A second activity, built with the share as its launch intent, so the crop request comes
        // from the launch itself.
        val shared = Robolectric.buildActivity(MainActivity::class.java, share).setup().get()
        idle(100)
        // Read from the shared activity's own shadow, not from the one that setUp built.
        assertEquals(image, shadowOf(shared).nextStartedActivityForResult.intent
            .getParcelableExtra(CropImageActivity.EXTRA_SOURCE, Uri::class.java))

        // A shared text is expected to start nothing; noCrop() then drains whatever it did start.
        controller.newIntent(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "x"))
        idle(100)
        noCrop()
        // The same image share, this time delivered to the running activity as a new intent.
        controller.newIntent(share)
        idle(100)
        assertEquals(CropImageActivity::class.java.name, started().component?.className)
    }

    @Test
    fun aRecognisedFilmGetsItsRatingAndOpensTheResult() {
        searchStarted()
        uploaded().onReceiveValue(recognised)
        val intent = resultIntent()
        assertEquals(ResultActivity::class.java.name, intent.component?.className)
        assertEquals(image.toString(), intent.getStringExtra("selectedImage"))
        val film = foundMovies(intent).single()
        assertEquals("The Quiet Harbor", film.title)
        // The page's answer has no rating, so 7.9 has to come from the local RatingServer.
        assertEquals("7.9", film.rating)
        assertFalse(activity.movieSearch.isLoading)
    }

    @Test
    fun tagsAndSiteTitlesAreSearchedOneByOne() {
        searchStarted()
        // Tags are searched as given with spaces turned to +, and a site title loses the part from
        // " - " on: "Paper Lanterns - Films" gives Paper+Lanterns.
        uploaded().onReceiveValue("{\"tags\":[\"quiet harbor\",\"harbor\",\"quiet\"],\"siteTitles\":[\"Paper Lanterns - Films\"]}")
        val films = listOf(
            MovieInfo("The Quiet Harbor", year = "2019"),
            MovieInfo("Harbor Lights", year = "2019"),
            MovieInfo("The Quiet Harbor", year = "2019"),
            MovieInfo("Paper Lanterns", year = "2012")
        )
        // Each query's page is expected only after the previous page has answered, so the URL
        // check would fail on a search that ran ahead.
        for ((query, film) in listOf("quiet+harbor", "harbor", "quiet", "Paper+Lanterns").zip(films)) {
            assertEquals("https://ya.ru/search/touch/?text=$query", web.lastLoadedUrl)
            searchPageFound(film)
        }
        val intent = resultIntent()
        // The queries are joined with ", " in the order they were searched, the site title in its
        // shortened form.
        assertEquals("quiet harbor, harbor, quiet, Paper Lanterns", intent.getStringExtra("queries"))
        // The main film found again is left out; another film of its year stays.
        assertEquals(listOf("The Quiet Harbor", "Harbor Lights", "Paper Lanterns"), foundMovies(intent).map { it.title })
    }

    @Test
    fun aPageAnswerThatIsNoObjectEndsTheSearchWithNoFilm() {
        searchStarted()
        // The callback turns null into an empty string, which the search treats as no film at all.
        uploaded().onReceiveValue("null")
        // The result screen still opens, but carries no films.
        assertFalse(resultIntent().hasExtra("foundMovies"))
    }

    @Test
    fun aSecondSearchOnTheSameScreenHoldsOnlyItsOwnFilms() {
        searchStarted()
        uploaded().onReceiveValue(recognised)
        // Consumes the first search's result screen so that the next resultIntent() finds the
        // second one.
        resultIntent()
        searchStarted()
        uploaded().onReceiveValue("{\"tags\":[\"paper lanterns\"]}")
        searchPageFound(MovieInfo("Paper Lanterns", year = "2012"))
        val intent = resultIntent()
        // The film that the first search recognised is gone, so the list starts empty for each
        // search.
        assertEquals(listOf("Paper Lanterns"), foundMovies(intent).map { it.title })
        assertEquals("paper lanterns", intent.getStringExtra("queries"))
    }

    @Test
    fun aSearchCancelledWhileItsRatingLoadsDeliversNothing() {
        searchStarted()
        uploaded().onReceiveValue(recognised)
        // Back while the rating request is still in flight.
        activity.onBackPressedDispatcher.onBackPressed()
        // About a second of sleeps and idles, long enough for the rating request to come back if
        // it were going to deliver.
        repeat(50) {
            Thread.sleep(20)
            idle()
        }
        assertTrue(generateSequence { shadowOf(activity).nextStartedActivity }
            .none { it.component?.className == ResultActivity::class.java.name })
        // Neither a result screen nor a notification may follow the cancel.
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
    }

    @Test
    fun theUploadPollGivesUpAfterSixtySeconds() {
        searchStarted()
        // An elapsed count of 59 800 ms still polls and keeps the search loading.
        WebTask(0, Ref.LongRef().apply { element = 59_800 }, activity.movieSearch).run()
        idle()
        assertEquals(activity.movieSearch.uploadStateScript, web.lastEvaluatedJavascript)
        assertTrue(activity.movieSearch.isLoading)

        // At 59 900 ms the task gives up: the search stops loading and shows the timeout toast.
        WebTask(0, Ref.LongRef().apply { element = 59_900 }, activity.movieSearch).run()
        assertFalse(activity.movieSearch.isLoading)
        assertEquals(activity.getString(R.string.error_upload_timeout), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anUploadErrorAndBackEndTheSearch() {
        searchStarted()
        // Called as the page's bridge would call it when its upload click fails.
        UploadBridge(activity.movieSearch).onUploadClickError()
        assertEquals(activity.getString(R.string.error_upload_click), ShadowToast.getTextOfLatestToast())

        activity.onBackPressedDispatcher.onBackPressed()
        // Back during a search ends the search but, unlike back on an idle screen, keeps the
        // activity open.
        assertFalse(activity.movieSearch.isLoading)
        assertFalse(activity.isFinishing)
        // After the search ends, a finished page shows the chooser again.
        pageLoaded()
        assertEquals(View.VISIBLE, activity.binding.lvChooser.visibility)
    }

    @Test
    fun unquotingOfScriptResults() {
        val got = ArrayList<String>()
        val callback = JsResultCallback({ text: String -> got.add(text) }, 0)
        for (value in listOf("\"abc\"", "null", "42", "\"  \"")) callback.onReceiveValue(value)
        // Only a quoted string gives its text: "abc" gives abc, while null, the number 42 and a
        // blank string all give "".
        assertEquals(listOf("abc", "", "", ""), got)
    }

    @Test
    fun inTheBackgroundTheResultIsANotificationWithTheCount() {
        // Marks the activity as not in front, so the result is expected as a notification rather
        // than a screen.
        activity.resumed = false
        val search = activity.movieSearch
        val manager = app.getSystemService(NotificationManager::class.java)
        fun text(vararg films: MovieInfo): String {
            // The first film is the main result and the others are the extra items; the task then
            // runs synchronously.
            search.lastResult = films.first()
            search.items = films.drop(1)
            SearchResultTask(search, 0).run()
            return shadowOf(shadowOf(manager).allNotifications.last()).contentText.toString()
        }
        val first = MovieInfo("The Quiet Harbor", year = "2019")
        assertEquals("The Quiet Harbor (2019)", text(first))
        // The count is that of the films after the first: one gives "1 more film", two give "2
        // more films".
        assertEquals("The Quiet Harbor (2019) and 1 more film", text(first, MovieInfo("North Wind", year = "2021")))
        assertEquals(
            "The Quiet Harbor (2019) and 2 more films",
            text(first, MovieInfo("North Wind", year = "2021"), MovieInfo("Paper Lanterns", year = "2012"))
        )
        assertEquals(activity.getString(R.string.text_movie_received), shadowOf(shadowOf(manager).allNotifications.last()).contentTitle)
        // In the background no screen is started at all.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
