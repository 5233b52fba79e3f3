/*
 * Shows the outcome of a movie lookup passed in through Intent extras: onCreate inflates and binds
 * every view, then sets the title, poster, rating and button visibility according to the "found"
 * flag. A found result also vibrates briefly unless the ringer is silent, and registers a
 * MainActivity callback that returns to MainActivity once a search completes. The poster frame
 * fades between the inline image and a full-screen copy. The search and share buttons build text
 * from movieTitle and year, which onCreate must set first. Leaving goes through openMain, which
 * restarts MainActivity in a fresh task.
 */
package ru.syronix.kinoscreen

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import base.BaseActivity

import com.squareup.picasso.Picasso

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale

import utils.NotificationState
import views.ViewLookup
import util.ReportDialogListener
import util.PosterTouchListener

import databinding.ResultBinding

class ResultActivity : BaseActivity() {

    companion object {
        /**
         * Returns "-" for null or empty input, so orDash("") is "-" and orDash("Up") is "Up".
         */
        @JvmStatic
        fun orDash(s: String?): String {
            if (s.isNullOrEmpty()) return "-"
            return s
        }
    }

    /**
     * The view fields are copied from the binding in onCreate, and every click handler relies on
     * them being assigned there first.
     */
    lateinit var flRating: FrameLayout
    lateinit var flPosterPreview: FrameLayout

    lateinit var btnReport: ImageButton
    lateinit var btnShare: Button
    lateinit var btnSearch: Button
    lateinit var btnTryAgain: Button

    lateinit var ivRating: ImageView
    lateinit var ivPoster: ImageView
    lateinit var ivPosterFS: ImageView
    lateinit var ivGlow: ImageView
    lateinit var ivNotFound: ImageView
    lateinit var ivStrip: ImageView

    lateinit var tvRating: TextView
    lateinit var tvTitle: TextView

    lateinit var binding: ResultBinding

    /**
     * Missing extras become "" in onCreate, so after onCreate these are never null and the later
     * !! uses do not throw.
     */
    var movieTitle: String? = null
    var year: String? = null

    var showAnimation: Animation? = null
    var hideAnimation: Animation? = null

    /**
     * Decides which widgets onCreate shows and whether a poster click opens the full-screen
     * preview.
     */
    var found: Boolean = false

    /**
     * Starts MainActivity in a new task that replaces the current one, passing z as the callImgSel
     * extra. The try-again button passes true, while the back path and the search callback pass
     * false. The transition is overridden after startActivity and finish so that the slide
     * animation applies to this switch.
     */
    fun openMain(z: Boolean) {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("callImgSel", z)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    /**
     * Shows (z true) or hides (z false) the full-screen preview by fading flPosterPreview. Showing
     * is skipped while ivPoster has no drawable, but hiding always runs. The listeners set up in
     * onCreate change the frame's visibility at the right moment of each fade.
     */
    fun animatePoster(z: Boolean) {
        if (!z || ivPoster.drawable != null) {
            ivPosterFS.setImageDrawable(ivPoster.drawable)
            if (z) flPosterPreview.startAnimation(showAnimation)
            else flPosterPreview.startAnimation(hideAnimation)
        }
    }

    fun onBackButtonClick(view: View) {
        onBackPressed()
    }

    /**
     * super is not called, so this method never finishes the activity by itself. When callImgSel
     * is false it only calls showInterstitialAd on the object held by MainActivity, and nothing
     * happens if that object is null.
     */
    @Suppress("MissingSuperCall")
    override fun onBackPressed() {
        val mas = MainActivity.yodo1Mas
        if (!MainActivity.callImgSel) {
            mas?.showInterstitialAd(this)
        } else {
            openMain(false)
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // The layout is inflated without a parent and only becomes the content view after every
        // required view has been found and bound.
        val rootView = layoutInflater.inflate(R.layout.activity_result, null, false)
        // Every view of the layout is required; a missing one is reported by its resource name
        fun missing(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))
        val backButton = ViewLookup.find(R.id.btnBack, rootView) as ImageButton? ?: missing(R.id.btnBack)
        val reportButton = ViewLookup.find(R.id.btnReport, rootView) as ImageButton? ?: missing(R.id.btnReport)
        val searchButton = ViewLookup.find(R.id.btnSearch, rootView) as Button? ?: missing(R.id.btnSearch)
        val shareButton = ViewLookup.find(R.id.btnShare, rootView) as Button? ?: missing(R.id.btnShare)
        val tryAgainButton = ViewLookup.find(R.id.btnTryAgain, rootView) as Button? ?: missing(R.id.btnTryAgain)
        val rootLayout = rootView as ConstraintLayout
        val posterFrame = ViewLookup.find(R.id.flPoster, rootView) as FrameLayout? ?: missing(R.id.flPoster)
        val posterPreviewFrame = ViewLookup.find(R.id.flPosterPreview, rootView) as FrameLayout? ?: missing(R.id.flPosterPreview)
        val ratingFrame = ViewLookup.find(R.id.flRating, rootView) as FrameLayout? ?: missing(R.id.flRating)
        val glowImage = ViewLookup.find(R.id.ivGlow, rootView) as AppCompatImageView? ?: missing(R.id.ivGlow)
        val notFoundImage = ViewLookup.find(R.id.ivNotFound, rootView) as AppCompatImageView? ?: missing(R.id.ivNotFound)
        val posterImage = ViewLookup.find(R.id.ivPoster, rootView) as ImageView? ?: missing(R.id.ivPoster)
        val posterFSImage = ViewLookup.find(R.id.ivPosterFS, rootView) as ImageView? ?: missing(R.id.ivPosterFS)
        val ratingImage = ViewLookup.find(R.id.ivRating, rootView) as AppCompatImageView? ?: missing(R.id.ivRating)
        val stripImage = ViewLookup.find(R.id.ivStrip, rootView) as AppCompatImageView? ?: missing(R.id.ivStrip)
        val linearLayout = ViewLookup.find(R.id.llRating, rootView) as LinearLayout? ?: missing(R.id.llRating)
        val ratingText = ViewLookup.find(R.id.tvRating, rootView) as TextView? ?: missing(R.id.tvRating)
        val titleText = ViewLookup.find(R.id.tvTitle, rootView) as TextView? ?: missing(R.id.tvTitle)
        binding = ResultBinding(rootLayout, backButton, reportButton, searchButton, shareButton, tryAgainButton,
            rootLayout, posterFrame, posterPreviewFrame, ratingFrame, glowImage, notFoundImage, posterImage,
            posterFSImage, ratingImage, stripImage, linearLayout, ratingText, titleText)
        setContentView(rootLayout)

        // The views are copied into fields so that the animation listeners and click handlers can
        // reach them without the binding.
        flRating = binding.flRating
        flPosterPreview = binding.flPosterPreview

        btnReport = binding.btnReport
        btnShare = binding.btnShare
        btnSearch = binding.btnSearch
        btnTryAgain = binding.btnTryAgain

        tvRating = binding.tvRating
        tvTitle = binding.tvTitle

        ivRating = binding.ivRating
        ivPoster = binding.ivPoster
        ivPosterFS = binding.ivPosterFS
        ivGlow = binding.ivGlow
        ivNotFound = binding.ivNotFound
        ivStrip = binding.ivStrip

        showAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in)
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out)

        // The frame becomes visible as the fade-in starts, so the whole fade is seen.
        showAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                flPosterPreview.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation?) {

            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

        })
        // The frame is set to GONE only after the fade-out ends, so the fade stays visible and the
        // gone frame then no longer takes touches.
        hideAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                flPosterPreview.visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation?) {

            }

        })

        binding.clRoot.setOnTouchListener(object: PosterTouchListener(this@ResultActivity){})

        // A missing title or year falls back to "", which is what makes the !! on the next line
        // safe.
        found = intent.getBooleanExtra("found", false)
        movieTitle = intent.getStringExtra("title") ?: ""
        year = intent.getStringExtra("year") ?: ""
        var titleTxt = movieTitle!!


        if (found) {
            // For example, "Alien" with year "1979" becomes "Alien (1979)". An empty year leaves
            // the title bare, and an empty title stays empty.
            if (titleTxt != "" && year != null && year != "")
                titleTxt += " (" + year + ")"
            btnTryAgain.visibility = View.GONE
            // The callback returns to MainActivity when the search finishes.
            MainActivity.resultCallback = object : MainActivity.ResultCallback() {
                override fun onSearchComplete() {
                    openMain(false)
                }
            }
        } else {
            // When nothing was found, the title is replaced by a fixed message and only the
            // try-again button stays visible.
            titleTxt = getString(R.string.movie_not_recognized)
            btnTryAgain.visibility = View.VISIBLE
            btnShare.visibility = View.GONE
            btnSearch.visibility = View.GONE
        }

        if (found) {
            btnShare.visibility = View.VISIBLE
            btnSearch.visibility = View.VISIBLE
            // Only RINGER_MODE_SILENT turns the buzz off. Vibrate and normal modes keep v true and
            // give a 200 ms pulse.
            val audio = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            var v = true
            when (audio.ringerMode) {
                AudioManager.RINGER_MODE_SILENT -> v = false
                AudioManager.RINGER_MODE_VIBRATE -> {}
                AudioManager.RINGER_MODE_NORMAL -> {}
            }
            if (v) {
                val vBrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                if (vBrator.hasVibrator()) {
                    // API 26 and later need a VibrationEffect, while older versions use the
                    // duration overload.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val vibPattern = VibrationEffect.createOneShot(200L, VibrationEffect.DEFAULT_AMPLITUDE)
                        vBrator.vibrate(vibPattern)
                    } else {
                        vBrator.vibrate(200L)
                    }
                }
            }
        }

        // The notification is cancelled only when both the id and the manager are set, and toInt
        // narrows the stored id for the cancel call.
        var notificationId = NotificationState.notificationId
        if (notificationId != null) {
            val manager = NotificationState.manager
            notificationId.toInt().let {
                if (manager != null) {
                    manager.cancel(it)
                }
            }
        }

        var posterUrl: String
        if (found) {
            posterUrl = (intent.getStringExtra("posterUrl") ?: "")
            ivNotFound.visibility = View.INVISIBLE
            ivPoster.visibility = View.VISIBLE
            // An empty URL shows the strip image instead. A real URL loads through Picasso, with
            // the same color as placeholder and error image.
            if (posterUrl != "") {
                ivStrip.visibility = View.GONE
                Picasso.get().load(posterUrl).placeholder(R.color.place).error(R.color.place).into(ivPoster)
            } else {
                ivStrip.visibility = View.VISIBLE
            }
            // The glow pulse runs only for a found result and is cleared otherwise.
            val scaleAnim = AnimationUtils.loadAnimation(this, R.anim.scale)
            ivGlow.visibility = View.VISIBLE
            ivGlow.startAnimation(scaleAnim)
        } else {
            ivPoster.visibility = View.GONE
            ivStrip.visibility = View.GONE
            ivNotFound.visibility = View.VISIBLE
            ivGlow.visibility = View.GONE
            ivGlow.clearAnimation()
        }

        var imgId = 0
        // A rating of 0.0 (the default when the extra is absent) hides the rating frame. Otherwise
        // 7.3 picks rating_good, 6.9 picks rating_average and 4.2 picks rating_bad.
        val rating = intent.getDoubleExtra("rating", 0.0)
        if (rating != 0.0) {
            if (rating >= 7) {
                imgId = R.drawable.rating_good
            } else if (rating >= 5 && rating < 7) {
                imgId = R.drawable.rating_average
            } else if (rating < 5) {
                imgId = R.drawable.rating_bad
            }
            // A NaN rating fails all three comparisons, leaves imgId at 0 and so clears the icon,
            // while tvRating then shows "NaN".
            val dr: Drawable? = if (imgId != 0) getDrawable(imgId) else null

            ivRating.setImageDrawable(dr)
            // Double.toString always prints a decimal, so a rating of 7 is shown as "7.0".
            tvRating.text = rating.toString()
            flRating.visibility = View.VISIBLE
        } else {
            flRating.visibility = View.GONE
        }


        tvTitle.text = titleTxt
    }

    @Throws(UnsupportedEncodingException::class)
    fun onMoreButtonClick(view: View) {
        // Builds a web search query. For example, "Alien: Covenant" with "2017" becomes "alien:
        // covenant (2017)", then "alien covenant 2017" after the colon and parentheses are
        // stripped, and URLEncoder turns it into "alien+covenant+2017".
        var title = this.movieTitle!!
        val year = this.year
        if (title != "" && year != null && year != "")
            title += " (" + year + ")"
        title = title.lowercase(Locale.ROOT)
        title = title.replace(":", "")
        title = title.replace("(", "")
        title = title.replace(")", "")
        val q = URLEncoder.encode(title, "utf-8")

        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.ru/search?q=$q"))
        // resolveActivity checks for a handler first, so a device without a browser shows a toast
        // instead of failing in startActivity.
        if (browserIntent.resolveActivity(packageManager) != null) startActivity(browserIntent)
        else Toast.makeText(this, getString(R.string.error_no_browser_app), Toast.LENGTH_SHORT).show()
    }

    override fun onPause() {
        super.onPause()
        ivPosterFS.clearAnimation()
    }

    /**
     * The preview opens only for a found result, since ivNotFound is shown otherwise.
     */
    fun onPosterClick(view: View) {
        if (found)
            animatePoster(true)
    }

    fun onPosterPreviewClick(view: View) {
        animatePoster(false)
    }

    /**
     * Asks for confirmation before reporting. ReportDialogListener receives this activity and
     * handles the positive button, the null negative listener simply dismisses the dialog, and
     * back or an outside tap cancels it.
     */
    fun onReportButtonClick(view: View) {
        val infoTitle: String = getString(R.string.report_dlg_title)
        val infoMessage: String = getString(R.string.report_dlg_text)
        val posBtn: String = getString(R.string.report_dlg_yes)
        val negBtn: String = getString(R.string.report_dlg_no)
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(infoTitle)
        alertDialog.setMessage(infoMessage)
        alertDialog.setPositiveButton(posBtn, ReportDialogListener(this@ResultActivity))
        alertDialog.setNegativeButton(negBtn, null)
        alertDialog.setCancelable(true)
        alertDialog.create().show()
    }

    fun onShareButtonClick(view: View) {
        // Builds the shared text. For example, "Alien: Covenant (2017)" becomes "Alien - Covenant
        // (2017)" and is prefixed with the letz_watch string and a space.
        var title = this@ResultActivity.movieTitle!!
        val year = this@ResultActivity.year
        if (title != "" && year != null && year != "")
            title += " (" + year + ")"
        title = title.replace(":", " -")

        val q = resources.getString(R.string.letz_watch) + " " + title

        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, q)
        }

        // The chooser is created without a title, and the same missing-app toast as the search
        // button is shown when no app accepts text/plain.
        if (shareIntent.resolveActivity(packageManager) != null)
            startActivity(Intent.createChooser(shareIntent, null))
        else Toast.makeText(this, getString(R.string.error_no_browser_app), Toast.LENGTH_SHORT).show()
    }

    /**
     * Returns to MainActivity with callImgSel set to true.
     */
    fun onTryButtonClick(view: View) {
        openMain(true)
    }
}
