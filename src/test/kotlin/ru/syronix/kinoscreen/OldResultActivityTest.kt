/*
 * Opens ResultActivity with intents like those the main screen sends. It checks which views show,
 * the rating band drawable, and the intents that its buttons and back start. open types the
 * extras, and film fills in a found film with an app drawable as poster. PicassoProvider is set up
 * before each test so the poster can load.
 */
package ru.syronix.kinoscreen

import android.content.Intent
import android.net.Uri
import android.view.View
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The old result screen, opened by the intent the old main screen builds. */
@RunWith(RobolectricTestRunner::class)
class OldResultActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    /**
     * Booleans and Doubles keep their type, and everything else becomes a String. For example, a
     * rating given as 7 would arrive as "7" and not be read as a Double.
     */
    private fun open(vararg extras: Pair<String, Any>): ResultActivity {
        val intent = Intent(context, ResultActivity::class.java)
        for ((key, value) in extras) {
            when (value) {
                is Boolean -> intent.putExtra(key, value)
                is Double -> intent.putExtra(key, value)
                else -> intent.putExtra(key, value.toString())
            }
        }
        return Robolectric.buildActivity(ResultActivity::class.java, intent).setup().get()
    }

    /**
     * The poster is an android.resource uri to an app drawable, so it loads without network.
     */
    private fun film(rating: Double, title: String = "Paper Lanterns") = open(
        "found" to true, "title" to title, "year" to "2012", "rating" to rating,
        "posterUrl" to "android.resource://ru.syronix.kinoscreen/drawable/rating_good"
    )

    @Test
    fun aFoundFilmShowsTitleYearRatingAndPoster() {
        val activity = film(7.5)
        assertEquals("Paper Lanterns (2012)", activity.tvTitle.text.toString())
        // The rating shows as given, and the title and year show as "title (year)".
        assertEquals("7.5", activity.tvRating.text.toString())
        assertEquals(View.VISIBLE, activity.flRating.visibility)
        assertEquals(View.GONE, activity.btnTryAgain.visibility)
        assertEquals(View.GONE, activity.ivStrip.visibility)
        assertEquals(View.VISIBLE, activity.btnShare.visibility)
    }

    @Test
    fun notFoundOffersATryAgain() {
        val activity = open("found" to false)
        assertEquals(activity.getString(R.string.movie_not_recognized), activity.tvTitle.text.toString())
        assertEquals(View.VISIBLE, activity.btnTryAgain.visibility)
        assertEquals(View.GONE, activity.btnShare.visibility)
        assertEquals(View.VISIBLE, activity.ivNotFound.visibility)

        activity.btnTryAgain.performClick()
        val main = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component?.className)
        // Try again starts the main screen with callImgSel true.
        assertTrue(main.getBooleanExtra("callImgSel", false))
    }

    @Test
    fun ratingBands() {
        // The checked points put the band edges at 7.0 and 5.0: 7.0 is good, 5.0 to 6.9 average
        // and 4.9 bad, while 0.0 hides the rating frame.
        fun band(rating: Double) = shadowOf(film(rating).ivRating.drawable).createdFromResId
        assertEquals(R.drawable.rating_good, band(7.0))
        assertEquals(R.drawable.rating_average, band(5.0))
        assertEquals(R.drawable.rating_average, band(6.9))
        assertEquals(R.drawable.rating_bad, band(4.9))
        assertEquals(View.GONE, film(0.0).flRating.visibility)
    }

    @Test
    fun shareAndMoreSendTheTitle() {
        // Both intents are registered so the screen's resolveActivity checks let them start. The
        // view intent must match the search URL exactly.
        handles(Intent(Intent.ACTION_SEND).setType("text/plain"))
        handles(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.ru/search?q=star+wars+a+new+hope+1977")))
        val activity = film(8.0, "Star Wars: A New Hope").also {
            // year is set after setup, yet both texts show 1977, so share and search read it when
            // clicked.
            it.year = "1977"
        }
        activity.btnShare.performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        val shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The colon in the title becomes " -", and the year is appended in brackets.
        assertEquals("Let's watch Star Wars - A New Hope (1977)", shared.getStringExtra(Intent.EXTRA_TEXT))

        activity.btnSearch.performClick()
        // The query is the title lowercased with the colon dropped and words joined by '+', then
        // the year.
        assertEquals(
            "https://www.google.ru/search?q=star+wars+a+new+hope+1977",
            shadowOf(activity).nextStartedActivity.dataString
        )
    }

    @Test
    fun backGoesToTheMainScreenAfterTheInterstitial() {
        // The old main screen sets up the ad stand-in and the callback that back runs.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = film(7.5)
        activity.onBackPressed()
        val main = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component?.className)
        // The default is true, so this needs callImgSel to be present and false.
        assertFalse(main.getBooleanExtra("callImgSel", true))
        assertTrue(activity.isFinishing)
    }
}
