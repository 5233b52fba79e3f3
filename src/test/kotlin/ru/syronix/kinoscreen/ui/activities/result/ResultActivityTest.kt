/*
 * Checks ResultActivity under Robolectric as it is opened from an intent carrying the image uri in
 * selectedImage and each film as a JSON string in foundMovies. setUp registers Picasso's content
 * provider, from which Picasso takes its context, so the poster loads have one. film() builds
 * those JSON strings, all with the year 1977, and rows() lays the list out in a fixed box so that
 * its view holders exist and can be read.
 */
package ru.syronix.kinoscreen.ui.activities.result

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import app.ui.result.ResultAdapter
import app.ui.result.ResultViewHolder
import com.squareup.picasso.PicassoProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import app.ui.result.DialogValueCallback
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.syronix.kinoscreen.R
import ru.syronix.kinoscreen.handles

/** The new result screen, opened by the intent SearchResultTask builds. */
@RunWith(RobolectricTestRunner::class)
class ResultActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The expected outcome for this URL is "no poster".
     */
    private val noPoster = "https://st.kp.yandex.net/images/no-poster.gif"
    /**
     * Expected to be recorded as having a poster.
     */
    private val poster = "http://127.0.0.1:9/poster.jpg"

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    /**
     * originalTitle, kpUrl and kpId are the same for every film; only the title, the rating and
     * the poster vary.
     */
    private fun film(title: String, rating: String, posterUrl: String = noPoster) = JSONObject()
        .put("title", title).put("originalTitle", "").put("year", "1977").put("rating", rating)
        .put("posterUrl", posterUrl).put("kpUrl", "").put("kpId", "1").toString()

    // A resource uri: a file uri's descriptor needs java.io opened to Robolectric.
    private fun open(vararg films: String, image: String = "android.resource://ru.syronix.kinoscreen/drawable/movie_standart_film_avatar"): ResultActivity {
        val intent = Intent(context, ResultActivity::class.java)
            .putExtra("selectedImage", image)
            .putStringArrayListExtra("foundMovies", arrayListOf(*films))
        // setup() takes the activity to resumed and visible, so the list is bound before any
        // check.
        return Robolectric.buildActivity(ResultActivity::class.java, intent).setup().get()
    }

    private fun rows(activity: ResultActivity): List<ResultViewHolder> {
        val list = activity.binding.movies
        // The RecyclerView has no window to size it, so it is measured and laid out by hand; a
        // position not laid out in this 2000 by 400 box gives null and the cast fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 2000, 400)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it) as ResultViewHolder }
    }

    @Test
    fun twoFilmsFromTheIntentShowTheRatedOneAndItsPoster() {
        val activity = open(film("Paper Lanterns", "7.5", poster), film("Quiet Harbour", ""))
        // The heading shows the first film as title with the year in brackets.
        assertEquals("Paper Lanterns (1977)", activity.binding.movieTitle.text.toString())
        assertNotNull(activity.binding.selectedImage.drawable)
        // The destructuring fails if fewer than two rows were laid out.
        val (rated, unrated) = rows(activity)
        assertEquals(View.VISIBLE, rated.container.visibility)
        assertEquals("7.5", rated.ratingText.text.toString())
        // An empty rating hides that row's rating container.
        assertEquals(View.GONE, unrated.container.visibility)

        // Each poster url is checked once; the no-poster url is recorded as having none.
        val adapter = activity.binding.movies.adapter as ResultAdapter
        // Waits up to 10 s of real time, idling between 20 ms sleeps, until both poster URLs have
        // been checked.
        val end = System.currentTimeMillis() + 10_000
        while ((adapter.posterAvailability?.size ?: 0) < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(mapOf(poster to true, noPoster to false), adapter.posterAvailability)

        activity.binding.btnBack.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun ratingBands() {
        val ratings = listOf("7.1", "6.6", "6.5", "3.3", "3.2", "0")
        val activity = open(*ratings.map { film("Film $it", it) }.toTypedArray())
        // Reads which drawable resource each row's rating icon was made from.
        val icons = rows(activity).map { shadowOf(it.ratingIcon.drawable).createdFromResId }
        val (high, middle, low) = listOf(R.drawable.ic_rating_hight, R.drawable.ic_rating_middle, R.drawable.ic_rating_low)
        // The bands split between 6.6 and 6.5 and between 3.3 and 3.2: 7.1 and 6.6 are high, 6.5
        // and 3.3 middle, 3.2 and 0 low.
        assertEquals(listOf(high, high, middle, middle, low, low), icons)
    }

    @Test
    fun shareAndSearchTheTitle() {
        // The query is the title with the year in brackets, form-encoded: a space becomes +, a
        // colon %3A and the brackets %28 and %29.
        val search = "https://www.google.com/search?q=Star+Wars%3A+A+New+Hope+%281977%29"
        handles(Intent(Intent.ACTION_CHOOSER))
        handles(Intent(Intent.ACTION_VIEW, Uri.parse(search)))
        val activity = open(film("Star Wars: A New Hope", "8.1"))
        // The share item is visible right after opening.
        assertTrue(activity.shareItem!!.isVisible)

        shadowOf(activity).clickMenuItem(R.id.action_share)
        val chooser = shadowOf(activity).nextStartedActivity
        // The share intent is wrapped in the chooser's EXTRA_INTENT.
        val shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(
            activity.getString(R.string.i_see_the_movie_name) + " Star Wars: A New Hope (1977)",
            shared.getStringExtra(Intent.EXTRA_TEXT)
        )

        shadowOf(activity).clickMenuItem(R.id.action_web_search)
        assertEquals(search, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun savingReportsTheExifAndTheSaveErrors() {
        val activity = open(film("Paper Lanterns", "6.5"))
        fun saveFailed(exif: Boolean): AlertDialog {
            // A real dialog stands for the one shown while saving, so the test can check that the
            // callback dismisses it.
            val dialog = AlertDialog.Builder(activity).setMessage("saving").show()
            // The callback gets whether the EXIF was the problem; both answers dismiss the dialog
            // and toast.
            DialogValueCallback(activity, dialog).onReceiveValue(exif)
            shadowOf(Looper.getMainLooper()).idle()
            return dialog
        }
        assertFalse(saveFailed(false).isShowing)
        assertEquals(activity.getString(R.string.alert_save_error), ShadowToast.getTextOfLatestToast())
        // A plain save error leaves the share item visible.
        assertTrue(activity.shareItem!!.isVisible)
        // An unreadable EXIF also hides the share item.
        saveFailed(true)
        assertEquals(activity.getString(R.string.alert_exif_error), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.shareItem!!.isVisible)
    }
}
