/*
 * Runs the main screen. A WebView loads an image-search page. The user picks or shoots a photo
 * through the page's file chooser, and bundled JavaScript files are injected that call back into
 * this activity through the "JSI" bridge. Those callbacks walk the tag list one tag at a time
 * through searchTag and collect candidate movies. showResult then looks the title up in the TMDB
 * search and detail endpoints to fill movieData. The result opens ResultActivity at once while the
 * activity is resumed; otherwise it is posted as a notification and replayed from onResume through
 * pendingResult. The flags searching, pageReady and waiting are shared by the polling handlers,
 * the page timer and the bridge methods, so the order in which they change decides when scripts
 * run and when controls appear.
 */
package ru.syronix.kinoscreen

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.MediaScannerConnection
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface

import base.BaseActivity

import com.yodo1.mas.Yodo1Mas

import databinding.ActivityMainBinding

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import utils.ImageSelectedRunnable
import utils.LegacyWaitRunnable
import utils.LoadUrlRunnable
import utils.StopSearchRunnable
import utils.MovieResponse
import utils.MovieText
import utils.NotificationState
import utils.Pages
import utils.PermissionStatus
import utils.Tmdb
import utils.WaitImageUploadRunnable

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.URL
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import ru.syronix.kinoscreen.ui.activities.SettingsActivity

import views.ViewLookup

class MainActivity : BaseActivity() {
    companion object {
        /**
         * Only one toast is kept, so a new message cancels the previous one instead of queuing
         * behind it.
         */
        private var toast: Toast? = null
        fun showToast(context: Context, s: String?) {
            toast?.cancel()
            toast = Toast.makeText(context, s, Toast.LENGTH_LONG)
            toast?.setGravity(Gravity.TOP, 0, 64)
            toast?.show()
        }

        /**
         * Companion state belongs to the class, not to one activity instance, so it survives
         * recreation; onCreate overwrites interstitialShown, yodo1Mas and resultCallback every
         * time it runs.
         */
        var interstitialShown = false
        var yodo1Mas: Yodo1Mas? = null
        /**
         * Set in onCreate to a callback that calls openResultActivity on the instance that created
         * it most recently.
         */
        var resultCallback: ResultCallback? = null
        /**
         * Holds either the FileProvider URI of the camera target file, set in onShowFileChooser,
         * or the URI returned by the picker in onActivityResult.
         */
        var selectedImgUri: Uri? = null
        var callImgSel = false
    }

    /**
     * All lateinit views are assigned in onCreate from the manually built binding; reading them
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityMainBinding
    lateinit var lvSelect: LinearLayout
    lateinit var btnSelect: Button
    lateinit var btnSettings: ImageButton
    lateinit var btnCancelSearch: ImageButton
    lateinit var tvCancelSearch: TextView
    lateinit var ivWaiting: ImageView
    lateinit var wvBrowser: WebView

    /**
     * Replaced with an empty instance at the start of every search and filled in by showResult;
     * the other code reads it through safe calls.
     */
    var movieData: MovieSearchData? = null
    var showAnimation: Animation? = null
    var hideAnimation: Animation? = null
    var imagePath: String? = null
    /**
     * Pending WebView chooser callback. It is answered with null when a new chooser replaces it,
     * or with the results in onActivityResult, and is then cleared.
     */
    var filePathCallback: ValueCallback<Array<Uri?>?>? = null

    /**
     * tags is parsed from the page's JSON list. foundMovies holds raw movie JSON strings gathered
     * while the tags are walked, in the order they were reported.
     */
    var tags: MutableList<String?>? = null
    var foundMovies: MutableList<String?>? = null
    /**
     * Both indexes are reset to 0 by startSearch and advanced together in loadNextTag;
     * currentTagIndex is the one used to read the tag being searched.
     */
    var currentTagIndex = 0
    var tagIndex = 0

    var rating = 0.0
    /**
     * True between onResume and onStop; it decides whether a result opens directly or is turned
     * into a notification.
     */
    var resumed = false
    var found = false
    /**
     * Set when a result was produced while the activity was not resumed, so that onResume opens it
     * later.
     */
    var pendingResult = false
    /**
     * True from image selection until stopSearch or showResult; the polling runnables stop
     * re-posting once it turns false.
     */
    var searching = false
    /**
     * Guards showWaiting and hideWaiting so each animation starts only on a real state change,
     * even if both are called repeatedly.
     */
    var waiting = false
    /**
     * Cleared whenever a real page load starts through loadUrl(..., true) or loadBlankPage, and
     * set by the page timer 1.5 s after the last onPageFinished.
     */
    var pageReady = false

    /** Только камера, без выбора файла  */
    private val isCamOnly = false

    /** Контейнер данных найденного фильма  */
    data class MovieSearchData(
        var titleName: String = "",
        var year: String = "",
        var rating: Double = 0.0,
        var posterUrl: String = ""
    )

    /** Класс обратного вызова для оповещения о результатах поиска  */
    abstract class ResultCallback {
        /** Действие, выполняемое после завершения поиска  */
        abstract fun onSearchComplete()
    }

    /** Класс для получения типа  */
    internal class TagListType : TypeToken<List<String>>()

    /**
     * Hides the select controls and the settings button and shows the animated waiting image; it
     * does nothing when it is already shown.
     */
    fun showWaiting() {
        if (!waiting) {
            btnSettings.visibility = View.INVISIBLE
            tvCancelSearch.visibility = View.GONE
            lvSelect.visibility = View.GONE
            ivWaiting.visibility = View.VISIBLE
            ivWaiting.startAnimation(showAnimation)
            btnSelect.clearAnimation()
            waiting = true
        }
    }

    /**
     * Reverses showWaiting and plays the scale-down animation on the select button; it does
     * nothing when the waiting image is not shown.
     */
    fun hideWaiting() {
        if (waiting) {
            btnSettings.visibility = View.VISIBLE
            ivWaiting.visibility = View.INVISIBLE
            lvSelect.visibility = View.VISIBLE
            ivWaiting.clearAnimation()
            btnSelect.startAnimation(hideAnimation)
            waiting = false
        }
    }

    /** Загрузка главной страницы  */
    fun loadHomePage() {
        // Passes true so pageReady is cleared and scripts wait for the new page.
        loadUrl(Pages.homePage, true)
    }

    /**
     * Поиск изображения на Яндекс.Картинки
     * @param tag Строка из тегов для поиска
     */
    fun searchTag(tag: String) {
        val url = if (tag.isNotEmpty()) {
            val yandex = URL("https://yandex.ru/images")
            yandex.protocol + "://" + yandex.host + "/search/" +
                    "?text=" + URLEncoder.encode(tag, "utf-8")
        } else ""
        loadUrl(url, true)

        // Polls every 500 ms. While a search runs and the page is not ready, it re-posts itself;
        // once the page is ready it injects checkMovieDataS.js a single time. If the search was
        // stopped, it quits without injecting.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (searching) {
                    if (pageReady) {
                        handler.removeCallbacks(this)
                        runScript(this@MainActivity, "checkMovieDataS.js", null)
                    }
                    else handler.postDelayed(this, 500)
                } else handler.removeCallbacks(this)
            }
        }, 500)
    }

    /**
     * Загрузка url в браузер
     * @param url    Адрес страницы или url
     * @param disable true - сбросить признак готовности страницы
     */
    fun loadUrl(url: String, disable: Boolean) {
        // runScript passes false, so injecting a javascript: URL does not reset readiness of the
        // page already loaded.
        if (disable) pageReady = false
        // Posted to the UI thread because bridge methods run on a WebView background thread, and
        // the WebView may only be touched from its own thread.
        runOnUiThread(LoadUrlRunnable(this, url))
    }

    /**
     * Загрузка пустой страницы, если не удалось найти хост
     * @param errorCode Код ошибки браузера
     */
    fun loadBlankPage(errorCode: Int) {
        // Only a failed host lookup swaps in about:blank; other load errors leave the current page
        // in place.
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
            pageReady = false
            runOnUiThread(LoadUrlRunnable(this, "about:blank"))
        }
    }

    /** Запуск ожидания загрузки картинки  */
    fun waitImageUpload() {
        // Starts the upload-wait runnable after 500 ms; the runnable receives the handler so it
        // can re-post or cancel itself.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(WaitImageUploadRunnable(this, handler), 500)
    }

    /**
     * Запуск окна с результатом для пользователя
     */
    fun openResultActivity() {
        // Builds the result intent from movieData. Title, year, rating and poster are added only
        // when found is true. Tags and found movies are always added as ", "-joined strings, or
        // null when the list is null.
        val toResult = Intent(this, ResultActivity::class.java)
        val title = movieData?.titleName
        val year = movieData?.year
        val rating: Double? = movieData?.rating
        val posterUrl = movieData?.posterUrl
        if (found) {
            toResult.putExtra("found", this.found)
            toResult.putExtra("title", title)
            toResult.putExtra("year", year)
            toResult.putExtra("rating", rating)
            toResult.putExtra("posterUrl", posterUrl)
        }
        toResult.putExtra("tags", tags?.joinToString(", "))
        toResult.putExtra("foundMovies", foundMovies?.joinToString(", "))
        // Visible activity: the result opens immediately with a fade transition and any pending
        // flag is cleared.
        if (resumed) {
            pendingResult = false
            startActivity(toResult)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        } else {
            // In the background, the result is remembered for onResume and, if movieData supplied
            // both title and year, also announced through a notification.
            pendingResult = true
            if (title != null && year != null) {
                val contentTitle: String
                val contentText: String
                // Every field of NotificationState is cleared first, so actions from an earlier
                // result never attach to this notification.
                NotificationState.moreTitle = null
                NotificationState.moreIntent = null
                NotificationState.shareTitle = null
                NotificationState.shareIntent = null
                NotificationState.manager = null
                NotificationState.notificationId = null
                if (found) {
                    contentTitle = getString(R.string.movie_found)
                    contentText = MovieText.format(1, title, year)
                    val moreLinkTitle = getString(R.string.more)
                    // The "more" action opens a Google search for the formatted title text,
                    // URL-encoded as the q parameter.
                    val url = URLEncoder.encode(contentText, "utf-8")
                    val searchUrl = "https://www.google.ru/search?q=" + url
                    val uri = Uri.parse(searchUrl)
                    val moreLinkIntent = Intent(Intent.ACTION_VIEW, uri)
                    val sharedText = getString(R.string.notifSharedText) + " " +
                            MovieText.format(1, title, year)
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "text/plain"
                    shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText)
                    val shareTitle = getString(R.string.share)
                    val shareChooser = Intent.createChooser(shareIntent, shareTitle)
                    NotificationState.moreTitle = moreLinkTitle
                    NotificationState.moreIntent = moreLinkIntent
                    NotificationState.shareTitle = shareTitle
                    NotificationState.shareIntent = shareChooser
                } else {
                    contentTitle = getString(R.string.movie_not_found)
                    contentText = getString(R.string.movie_not_recognized)
                }
                // The app name serves as both channel id and channel name. The channel is created
                // before notify on API 26+, and creating an existing channel again has no effect.
                val channelId = getString(R.string.app_name)
                // Context.getColor exists only from API 23; older versions fall back to the
                // deprecated Resources.getColor.
                val color: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getColor(R.color.colorNote)
                } else {
                    @Suppress("DEPRECATION")
                    resources.getColor(R.color.colorNote)
                }
                val builder = NotificationCompat.Builder(
                    this@MainActivity, channelId
                )
                builder.setAutoCancel(true)
                builder.setSmallIcon(R.drawable.ic_error_white)
                builder.setColor(color)
                builder.setContentTitle(contentTitle)
                builder.setContentText(contentText)
                // 0 equals NotificationCompat.PRIORITY_DEFAULT.
                builder.setPriority(0)
                // Tapping the notification opens the same result intent that a visible activity
                // would have started; FLAG_UPDATE_CURRENT refreshes the extras of an existing
                // matching PendingIntent.
                val openApp = PendingIntent.getActivity(
                    this@MainActivity, 0, toResult, PendingIntent.FLAG_UPDATE_CURRENT
                )
                builder.setContentIntent(openApp)
                // The actions are read back from NotificationState, so the "more" and "share"
                // buttons appear only for found movies.
                val moreLinkIntent = NotificationState.moreIntent
                if (moreLinkIntent != null) {
                    val moreLink = PendingIntent.getActivity(
                        this@MainActivity, 0, moreLinkIntent, PendingIntent.FLAG_UPDATE_CURRENT
                    )
                    builder.addAction(0, NotificationState.moreTitle, moreLink)
                }
                val shareIntent = NotificationState.shareIntent
                if (shareIntent != null) {
                    val shareLink = PendingIntent.getActivity(
                        this@MainActivity, 0, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT
                    )
                    builder.addAction(0, NotificationState.shareTitle, shareLink)
                }
                NotificationState.manager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channel = NotificationChannel(
                        channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT
                    )
                    NotificationState.manager?.createNotificationChannel(channel)
                }
                val notificationManagerCompat = NotificationManagerCompat.from(this@MainActivity)
                // The id is derived from the compat wrapper's hashCode and stored in
                // NotificationState, so the same notification can be addressed again later.
                val notificationId = notificationManagerCompat.hashCode()
                NotificationState.notificationId = notificationId
                val notification = builder.build()
                notificationManagerCompat.notify(notificationId, notification)
            }
        }
    }

    /**
     * Получение содержимого js-файла дополнения из apk
     * @param fileName Имя файла
     * @return Строка, содержащая текст скрипта
     */
    fun readAsset(fileName: String): String {
        // Reads assets/js/<fileName> whole as UTF-8 text; use closes the reader, and a missing
        // asset throws an IOException.
        return assets.open("js/$fileName").bufferedReader().use { it.readText() }
    }

    /** Установить для кнопки вызова ИС картинок первый или второй рисунок кнопки  */
    @SuppressLint("UseCompatLoadingForDrawables")
    fun setSelectButtonState(first: Boolean) {
        // The pressed state shows the first drawable and stops the animation; the released state
        // shows the second drawable and plays the scale-down animation.
        if (first) {
            btnSelect.background = getDrawable(R.drawable.kino_button_first)
            btnSelect.clearAnimation()
        } else {
            btnSelect.background = getDrawable(R.drawable.kino_button_second)
            btnSelect.startAnimation(hideAnimation)
        }
    }

    /** Проверка на активность подключения к интернету  */
    val isNetActive: Boolean
        get() {
            // On API 23+ only Wi-Fi, cellular or Ethernet transports count as online. A missing
            // active network or capabilities object returns false early. Older versions use the
            // deprecated isConnectedOrConnecting.
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val networkCapability = cm.activeNetwork ?: return false
                val nwInfo = cm.getNetworkCapabilities(networkCapability) ?: return false
                nwInfo.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        nwInfo.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        nwInfo.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            } else {
                @Suppress("DEPRECATION")
                val nwInfo = cm.activeNetworkInfo ?: return false
                @Suppress("DEPRECATION")
                nwInfo.isConnectedOrConnecting
            }
        }

    /** Проверка прав  */
    fun checkPermissionsAndStart() {
        // PermissionStatus.check returns -1 when everything is granted; 1, 2 and 3 select which
        // permissions to request below. Any other value does nothing.
        val state = PermissionStatus.check(this)
        // -1: все необходимые права получены
        if (state != -1) {
            // The index order matters: rights[2] is CAMERA, and rights[0] and rights[1] are the
            // storage permissions.
            val rights = arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
            // Every request uses code 1, which onRequestPermissionsResult checks before it
            // re-evaluates the state.
            when (state) {
                1 -> ActivityCompat.requestPermissions(
                    this, rights, 1
                ) // запрос всех прав
                3 -> ActivityCompat.requestPermissions(
                    this, arrayOf(rights[2]), 1
                ) // запрос CAMERA
                2 -> ActivityCompat.requestPermissions(
                    this, arrayOf(rights[0], rights[1]), 1
                ) // запрос READ и WRITE
            }
        } else {
            // Without a network, error code "1" shows the no-internet toast and nothing loads.
            if (isNetActive) {
                // String.valueOf turns a null URL into "null", which never contains the base URL,
                // so the home page is loaded in that case.
                var activeUrl = java.lang.String.valueOf(wvBrowser.url)
                // On API 23+ the base is host plus path, "yandex.ru/images". Older versions
                // compare against the host "postimages.org". The home page is reloaded only when
                // the WebView is not already on it.
                val baseUrl: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val url = URL("https://yandex.ru/images")
                    url.host + url.path
                } else {
                    URL("https://postimages.org").host
                }
                if (!activeUrl.contains(baseUrl)) loadHomePage()
                // Polls every 50 ms until pageReady, then injects Pages.checkScript once. Unlike
                // searchTag's loop, it does not check searching, so it keeps polling until the
                // page becomes ready.
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        if (pageReady) {
                            handler.removeCallbacks(this)
                            runScript(this@MainActivity, Pages.checkScript, null)
                        }
                        else handler.postDelayed(this, 50)
                    }
                }, 50)
            } else showErrorMessage("1") // no internet connection
        }
    }

    /**
     * Получение списка тегов для поиска
     * @param tags Список тегов в json-формате
     */
    @JavascriptInterface
    @Suppress("unused")
    fun startSearch(tags: String) {
        // Called from page JavaScript with a JSON array of strings, parsed through TagListType
        // because Gson needs the generic list type.
        val listType = TagListType().type
        this.tags = Gson().fromJson(tags, listType)
        currentTagIndex = 0
        tagIndex = 0
        foundMovies = null
        found = false
        // Every per-search field is reset before the first tag loads, so results from a previous
        // search cannot leak into this one.
        movieData = MovieSearchData()
        // An empty or null tag list skips searching entirely and goes straight to the "not found"
        // result.
        if (!this.tags.isNullOrEmpty()) searchTag(this.tags!![currentTagIndex]!!)
        else openResultActivity()
    }

    /**
     * Остановка поиска
     */
    @JavascriptInterface
    @Suppress("unused")
    fun stopSearch(resultJson: String? = null) {
        // The flag is cleared first so that the 500 ms polling loops quit on their next tick; the
        // UI reset runs on the main thread through StopSearchRunnable.
        searching = false
        runOnUiThread(StopSearchRunnable(this, resultJson))
    }

    /**
     * Вывод результата после окончания поиска
     *
     * @param info Информация о фильме в json-формате
     */
    @JavascriptInterface
    @Suppress("unused")
    fun showResult(info: String) {
        // A missing title or year becomes "", and an empty year later means "no year filter".
        val result = Gson().fromJson(info, MovieResponse::class.java)
        val titleName = result?.title ?: ""
        val year = result?.year ?: ""

        movieData?.titleName = titleName
        movieData?.year = year

        val lang = Locale.getDefault().language

        // The normalized query is used both in the request and when matching result titles, so
        // both sides are compared in the same form.
        val query = Tmdb.normalize(titleName)
        // Appends &year only for a non-empty year; for example, query "matrix" with year "1999"
        // ends in "&query=matrix&year=1999".
        fun searchUrl(year: String?): String {
            var url = "search/movie?api_key=YOUR_TMDB_API_KEY" +
                    "&language=ru" +
                    "&query=" + URLEncoder.encode(query, "utf-8")
            if (year != "") url += "&year=$year"
            return url
        }

        // An empty response string is treated as "no results", and the TV search runs instead.
        var json = Tmdb.fetch(searchUrl(year))
        val movies = if (json != "") Gson().fromJson(json, Tmdb.MovieSearch::class.java).results
        else null
        // Picks the first result whose normalized localized or original title equals the query
        // exactly, and yields -1 when none matches.
        var id = movies?.firstOrNull {
            val name = Tmdb.normalize(it.title!!)
            val originalName = Tmdb.normalize(it.originalTitle!!)
            name == query || originalName == query
        }?.let { it.id!! } ?: -1

        // A matching movie id leads to a details request in the device language, which replaces
        // the page's title and adds rating and poster.
        if (id != -1) {
            val url = "movie/$id?api_key=YOUR_TMDB_API_KEY&language=$lang"
            json = Tmdb.fetch(url)
            val details = if (json != "") Gson().fromJson(json, Tmdb.Movie::class.java)
            else null
            if (details != null) {
                val data = movieData
                if (data != null) {
                    data.titleName = details.title!!
                    // The year from the page is kept when present; otherwise the first
                    // dash-separated part of releaseDate, the year, is used.
                    data.year = if (year != "") year
                    else firstToken(details.releaseDate)
                    // A null vote average keeps the previous rating value.
                    data.rating = details.voteAverage ?: data.rating
                    // The poster URL is built from posterPath at size "500"; a missing path is
                    // passed on as "".
                    data.posterUrl = Tmdb.poster(details.posterPath ?: "", "500")
                }
            }
        }
        else {
            // TV fallback: runs only when no movie title matched, using the same
            // exact-normalized-name rule on name and originalName.
            json = Tmdb.fetch(
                "search/tv?api_key=YOUR_TMDB_API_KEY&language=ru&query=" +
                        URLEncoder.encode(query, "utf-8")
            )
            val shows = if (json != "") Gson().fromJson(json, Tmdb.TvSearch::class.java).results
            else null
            id = shows?.firstOrNull {
                val name = Tmdb.normalize(it.name!!)
                val originalName = Tmdb.normalize(it.originalName!!)
                name == query || originalName == query
            }?.let { it.id!! } ?: -1
            if (id != -1) {
                val url = "tv/$id?api_key=YOUR_TMDB_API_KEY&language=$lang"
                json = Tmdb.fetch(url)
                val details = if (json != "") Gson().fromJson(json, Tmdb.Tv::class.java)
                else null
                if (details != null) {
                    val data = movieData
                    if (data != null) {
                        data.titleName = details.name!!
                        data.year = if (year != "") year
                        else firstToken(details.firstAirDate)
                        data.rating = details.voteAverage ?: data.rating
                        data.posterUrl = Tmdb.poster(details.posterPath ?: "", "500")
                    }
                }
            }
        }
        // found depends only on a non-empty title, so a title taken from the page counts as found
        // even when neither TMDB lookup matched.
        found = movieData?.titleName != ""
        searching = false

        // While the activity is visible and the ad SDK exists, an interstitial is shown; otherwise
        // the result opens directly.
        if (yodo1Mas != null && resumed)
            yodo1Mas?.showInterstitialAd(this@MainActivity)
        else openResultActivity()
    }

    /**
     * Отображение кода ошибки по полученному от браузера номеру
     * @param errCode номер ошибки как строка
     */
    @JavascriptInterface
    @Suppress("unused")
    fun showErrorMessage(errCode: String) {
        // Maps the string codes sent by page scripts and by this class to toast messages.
        val codes = mapOf(
            "1" to R.string.toastNoInternet,
            "3" to R.string.toastYSearchNotFound,
            "2" to R.string.toastYSearchError,
            "4" to R.string.toastStorageCameraError,
            "6" to R.string.toastStorageError,
            "5" to R.string.toastFileError,
            "7" to R.string.toastNullErrorMessage,
            "8" to R.string.toastCorruptedResponse
        )
        // Unknown codes are ignored without any message.
        val res = codes[errCode]
        if (res != null) {
            showToast(this, getString(res))
        }
    }

    /**
     * Загрузка следующего тега
     */
    @JavascriptInterface
    @Suppress("unused")
    fun loadNextTag() {
        // Example with three tags: amount is 2, and successive calls move tagIndex 0→1→2, each
        // searching the new tag. The next call takes the first collected movie or, if none, opens
        // the result.
        if (tags.isNullOrEmpty()) return
        val amount = tags!!.size - 1
        if (tagIndex < amount) {
            tagIndex++
            if (currentTagIndex != tagIndex) {
                currentTagIndex = tagIndex
                searchTag(tags!![currentTagIndex]!!)
            }
        }
        else if (!foundMovies.isNullOrEmpty()) showResult(foundMovies!![0]!!)
        else openResultActivity()
    }

    /**
     * Повторный поиск по текущему тегу
     */
    @JavascriptInterface
    @Suppress("unused")
    fun reloadCurrentTag() = tags?.get(currentTagIndex)?.let { searchTag(it) }

    /**
     * Запоминание найденного фильма
     * @param info Информация о фильме в json-формате
     */
    @JavascriptInterface
    @Suppress("unused")
    fun addFoundMovie(info: String) {
        // Two tags that yield the same movie JSON end the search early. For example, tags A and B
        // both report X: B's report finds X already in the list and calls showResult(X) at once.
        // Otherwise the movie is stored and the next tag loads.
        if (foundMovies.isNullOrEmpty()) foundMovies = ArrayList()
        else if (foundMovies!!.indexOf(info) != -1) {
            showResult(info)
            return
        }
        foundMovies?.add(info)
        loadNextTag()
    }

    /**
     * Обработка вызова системного селектора при нажатии на кнопку и полученного выбора пользователя
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Request code 1 matches the chooser started in onShowFileChooser. A cancelled or failed
        // pick leaves results null, and the callback still receives it below.
        super.onActivityResult(requestCode, resultCode, intent)
        var results: Array<Uri?>? = null
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (filePathCallback == null) return
            // No data in the returned intent means the camera wrote into the EXTRA_OUTPUT file, so
            // the FileProvider URI is passed back and a gallery copy is attempted.
            if (intent == null || intent.data == null) {
                if (imagePath != null) {
                    results = arrayOf(selectedImgUri)
                    val path: String = imagePath!!.replace("file://", "")
                    if (path.isNotEmpty()) {
                        val filename = File(path).name
                        val parentDir = Environment.DIRECTORY_DCIM
                        // The labelled run lets return@saving abandon only the gallery copy; the
                        // search still starts with the captured file.
                        run saving@{
                            var out: OutputStream? = null
                            var imageFile: File? = null
                            // On API 29+ the copy goes through MediaStore into DCIM/KinoScreen;
                            // older versions write directly into the public DCIM/KinoScreen
                            // directory, creating it if needed.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                val contentValues = ContentValues()
                                contentValues.put(
                                    MediaStore.MediaColumns.DISPLAY_NAME, filename
                                )
                                contentValues.put(
                                    MediaStore.MediaColumns.MIME_TYPE, "image/jpeg"
                                )
                                contentValues.put(
                                    MediaStore.MediaColumns.RELATIVE_PATH, parentDir + File.separator + "KinoScreen"
                                )
                                try {
                                    val imageUri = contentResolver.insert(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues
                                    )
                                    out = imageUri?.let { contentResolver.openOutputStream(it) }
                                } catch (e: IOException) {
                                    return@saving
                                }
                            } else {
                                val imagesDir = Environment.getExternalStoragePublicDirectory(
                                    parentDir
                                ).toString() + File.separator + "KinoScreen"
                                val file = File(imagesDir)
                                if (!file.exists()) file.mkdirs()
                                imageFile = File(imagesDir, filename)
                                out = FileOutputStream(imageFile)
                            }
                            if (out != null) {
                                try {
                                    //запись изображения
                                    val exifInterface = ExifInterface(path)
                                    val exifOrientation = exifInterface.getAttributeInt(
                                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
                                    )
                                    val rotation = when (exifOrientation) {
                                        6 -> 90f
                                        3 -> 180f
                                        8 -> 270f
                                        else -> 0f
                                    }
                                    val matrix = Matrix()
                                    matrix.postRotate(rotation)
                                    val source = BitmapFactory.decodeFile(path)
                                    val rotated = Bitmap.createBitmap(
                                        source, 0, 0, source.width, source.height, matrix,
                                        true
                                    )
                                    rotated?.compress(Bitmap.CompressFormat.JPEG, 100, out)
                                    out.flush()
                                    out.close()
                                } catch (e: IOException) {
                                    out.close()
                                    return@saving
                                }
                            }
                            // зарегистрировать новый файл в Галерее
                            if (imageFile != null) MediaScannerConnection.scanFile(
                                this@MainActivity,
                                arrayOf(imageFile.toString()),
                                null,
                                null
                            )
                        }
                    }
                }
            } else {
                // интент содержит данные (изображение выбрано)
                selectedImgUri = intent.data
                val dataString = intent.dataString
                if (dataString != null) results = arrayOf(Uri.parse(dataString))
            }
        }
        // A non-empty result starts the search: the flags are reset, the waiting image appears,
        // ImageSelectedRunnable runs after 500 ms, the cancel button is shown, and an upload-wait
        // runnable chosen by API level is started.
        if (results != null && results.isNotEmpty()) {
            searching = true
            rating = 0.0
            showWaiting()
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed(ImageSelectedRunnable(this, handler), 500)
            btnCancelSearch.visibility = View.VISIBLE
            // WaitImageUploadRunnable для API >= 23, LegacyWaitRunnable для остальных
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val uploadHandler = Handler(Looper.getMainLooper())
                uploadHandler.postDelayed(WaitImageUploadRunnable(this, uploadHandler), 500)
            } else {
                val uploadHandler = Handler(Looper.getMainLooper())
                uploadHandler.postDelayed(LegacyWaitRunnable(this, uploadHandler), 500)
            }
        }
        // The WebView callback is answered on every path, including null, and then cleared so the
        // next chooser can register a fresh one.
        filePathCallback?.onReceiveValue(results)
        filePathCallback = null
        btnSelect.isEnabled = true
    }

    /**
     * During a search, Back cancels the search instead of leaving the activity.
     */
    override fun onBackPressed() {
        if (searching) stopSearch()
        else super.onBackPressed()
    }

    /**
     * Обработка нажатия кнопки прекращения поиска
     *
     * @param view кнопка
     */
    fun onCancelSearchButtonClick(view: View) {
        stopSearch()
    }

    @SuppressLint("ClickableViewAccessibility", "SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is built by hand: each view is looked up in the inflated tree, and a missing
        // one throws a NullPointerException naming its resource.
        val view = layoutInflater.inflate(R.layout.activity_main, null, false)
        fun missingView(id: Int): Nothing = throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(id)
        )
        val cancelSearchButton = ViewLookup.find(R.id.btnCancelSearch, view) as ImageButton?
            ?: missingView(R.id.btnCancelSearch)
        val selectButton = ViewLookup.find(R.id.btnSelect, view) as Button?
            ?: missingView(R.id.btnSelect)
        val settingsButton = ViewLookup.find(R.id.btnSettings, view) as ImageButton?
            ?: missingView(R.id.btnSettings)
        val waitingImage = ViewLookup.find(R.id.ivWaiting, view) as AppCompatImageView?
            ?: missingView(R.id.ivWaiting)
        val selectLayout = ViewLookup.find(R.id.lvSelect, view) as LinearLayout?
            ?: missingView(R.id.lvSelect)
        val cancelSearchText = ViewLookup.find(R.id.tvCancelSearch, view) as TextView?
            ?: missingView(R.id.tvCancelSearch)
        val selectText = ViewLookup.find(R.id.tvSelect, view) as TextView?
            ?: missingView(R.id.tvSelect)
        val browser = ViewLookup.find(R.id.wvBrowser, view) as WebView?
            ?: missingView(R.id.wvBrowser)
        // The inflated root must be a ConstraintLayout for the binding constructor; a different
        // root type fails this cast.
        val root = view as ConstraintLayout
        binding = ActivityMainBinding(
            root, cancelSearchButton, selectButton, settingsButton, waitingImage,
            selectLayout, cancelSearchText, selectText, browser
        )
        setContentView(root)
        lvSelect = binding.lvSelect
        btnSelect = binding.btnSelect
        btnCancelSearch = binding.btnCancelSearch
        btnSettings = binding.btnSettings
        ivWaiting = binding.ivWaiting
        val tvSelectTitle = binding.tvSelect
        tvCancelSearch = binding.tvCancelSearch
        wvBrowser = binding.wvBrowser

        // The search data is reset on every creation, so a recreated activity starts with no
        // leftover result.
        interstitialShown = false
        movieData = MovieSearchData()

        showAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_up)
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_down)

        btnSelect.setOnTouchListener(this::onSelectButtonTouch)

        // Таймер ждет завершения загрузки страницы
        // и только потом открывает кнопку выбора файла
        val timer: CountDownTimer = object : CountDownTimer(1500, 500) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                pageReady = true

                // Если поиск продолжается, то кнопку не следует разблокировать .
                if (!searching) hideWaiting()
            }
        }
        val webSettings = wvBrowser.settings
        var oldUa = webSettings.userAgentString
        // Forces a mobile user agent. A string that already says "Mobile" is kept, "Safari/…"
        // becomes "Mobile Safari/…", "Tablet" becomes "Mobile", and anything else is replaced by a
        // fixed Android mobile string.
        val newUa: String = if (oldUa.contains("Mobile")) {
            oldUa
        } else if (oldUa.contains("Safari")) {
            oldUa.replace("Safari", "Mobile Safari")
        } else if (oldUa.contains("Tablet")) {
            oldUa.replace("Tablet", "Mobile")
        } else {
            "Mozilla/5.0 (Linux; Android 9; Unspecified Device) " +
                    "AppleWebKit/537.36 (KHTML, like Gecko) " +
                    "Version/4.0 Chrome/71.1.2222.33 Mobile Safari/537.36"
        }
        webSettings.userAgentString = newUa
        // JavaScript is required both for the injected asset scripts and for the "JSI" bridge
        // calls.
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webSettings.domStorageEnabled = true
        webSettings.allowContentAccess = true
        webSettings.allowFileAccess = true
        wvBrowser.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Cancelling before start restarts the countdown, so redirects and subframes that
                // finish close together delay readiness instead of setting it early.
                timer.cancel()
                timer.start()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // A new navigation shows the waiting image only when no search is running and the
                // page is not yet ready.
                if (!pageReady && !searching) showWaiting()
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Returning false keeps every navigation inside this WebView instead of handing it
                // to another app.
                return false
            }

            // Older WebView versions call this deprecated overload and newer ones call the
            // request-based overload; both forward the error code to loadBlankPage.
            override fun onReceivedError(
                view: WebView?, errorCode: Int, description: String?, failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                loadBlankPage(errorCode)
            }

            override fun onReceivedError(
                view: WebView?, request: WebResourceRequest?, error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                error?.let {
                    loadBlankPage(it.errorCode)
                }
            }
        }
        wvBrowser.webChromeClient = object: WebChromeClient() {
            override fun onJsAlert(
                view: WebView?, url: String?, message: String?, result: JsResult?
            ): Boolean {
                // Page alerts are confirmed at once without a dialog, so page scripts that call
                // alert() do not block.
                result?.confirm()
                return true
            }
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri?>?>,
                params: FileChooserParams?
            ): Boolean {
                // Only one chooser can be pending at a time, so an unanswered callback is
                // completed with null before the new one is stored.
                if (this@MainActivity.filePathCallback != null) this@MainActivity.filePathCallback?.onReceiveValue(null)
                this@MainActivity.filePathCallback = filePathCallback

                // The camera intent gets EXTRA_OUTPUT only when a camera exists, an app can handle
                // the capture and the file was created; a file error shows message "3".
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                val hasCameraHardware = packageManager.hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_ANY
                )
                val imageFile: File?
                if (takePictureIntent.resolveActivity(packageManager) != null && hasCameraHardware) {
                    //Create a file to store the image
                    imageFile = try {
                        createImageFile()
                    } catch (e: IOException) {
                        showErrorMessage("3")
                        null
                    }
                    if (imageFile != null) {
                        imagePath = "file://" + imageFile.absolutePath
                        selectedImgUri = FileProvider.getUriForFile(
                            this@MainActivity,
                            packageName + ".fileprovider",
                            imageFile
                        )
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImgUri)
                    }
                }

                // Because isCamOnly is false, the content picker always filters to openable
                // images, and the camera is offered as an extra choice in the same chooser.
                val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
                if (!isCamOnly) {
                    contentSelectionIntent.type = "image/*"
                    contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
                }
                val chooserIntent = Intent(Intent.ACTION_CHOOSER)
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(takePictureIntent))
                startActivityForResult(chooserIntent, 1)

                // The button stays disabled until onActivityResult re-enables it, which prevents a
                // second chooser from being launched.
                btnSelect.isEnabled = false
                return true
            }
        }
        // The name "JSI" is what page scripts call; only methods annotated with
        // @JavascriptInterface are reachable from the page.
        wvBrowser.addJavascriptInterface(this, "JSI")
        // Cache and history are cleared on every creation, so each session starts from a fresh
        // page load.
        wvBrowser.clearCache(true)
        wvBrowser.clearHistory()

        // все что связано с Yodo1 Mas
        yodo1Mas = Yodo1Mas.getInstance()
        // The ad SDK is set up on every creation with an init listener and an interstitial
        // listener.
        yodo1Mas?.init(this, "YOUR_YODO1_APP_KEY", MasInitListener())
        yodo1Mas?.setInterstitialListener(InterstitialListener())
        // The callback always opens the result on this instance, since it captures the activity.
        resultCallback = object : ResultCallback() {
            override fun onSearchComplete() {
                openResultActivity()
            }
        }

        // The waiting image stays up until the page timer's onFinish hides it.
        showWaiting()
        // A caller can pass callImgSel=true to go straight into the permission check and image
        // selection; the extra is then removed, so later reads of this intent see false.
        callImgSel = intent.getBooleanExtra("callImgSel", false)
        if (callImgSel) {
            // автоматический выбор изображения, если откуда-то постучались
            checkPermissionsAndStart()
            intent.removeExtra("callImgSel")
        } else loadHomePage() // загрузка главной страницы
    }

    /**
     * Обработка полученных разрешений
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked, but the state is then re-read. Full permission
        // restarts the flow; otherwise states 3, 2 and 1 show messages "6", "5" and "4".
        if (requestCode == 1) {
            val result = grantResults.isNotEmpty() &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED
            val state = PermissionStatus.check(this@MainActivity)
            if (result && state == -1) checkPermissionsAndStart()
            else if (state == 3) showErrorMessage("6")
            else if (state == 2) showErrorMessage("5")
            else if (state == 1) showErrorMessage("4")
        }
    }

    /**
     * A result that arrived while the activity was stopped opens here, and openResultActivity
     * clears pendingResult on this path.
     */
    override fun onResume() {
        super.onResume()
        resumed = true
        if (pendingResult) openResultActivity()
    }

    /**
     * Press shows the first drawable, and release or cancel shows the second. Only a real
     * ACTION_UP starts the permission check and the chooser. Returning true consumes every touch
     * event.
     */
    fun onSelectButtonTouch(view: View, event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_BUTTON_PRESS -> {
                setSelectButtonState(true)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                setSelectButtonState(false)
                if (event.action == MotionEvent.ACTION_UP) checkPermissionsAndStart()
            }
        }
        return true
    }

    fun onSettingsButtonClick(view: View) {
        startActivity(Intent(this, SettingsActivity::class.java))
    }

    /**
     * After this the activity counts as not visible, so new results are routed to notifications.
     */
    override fun onStop() {
        super.onStop()
        resumed = false
    }

    /**
     * Создание файла для рисунка
     */
    fun createImageFile(): File {
        // The name is the capture time in the pattern yyyyMMdd_HHmmss plus ".jpg", so two captures
        // within the same second get the same name.
        val imageFileName =
            SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + ".jpg"
        val parentDir = Environment.DIRECTORY_PICTURES
        // On API 29+ the file goes to the app-specific Pictures directory; older versions use the
        // public Pictures directory. Either way a KinoScreen subfolder is created if missing.
        val publicDir: File? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            getExternalFilesDir(parentDir)
        else Environment.getExternalStoragePublicDirectory(parentDir)
        val dir = File("$publicDir/KinoScreen")
        if (!dir.exists()) dir.mkdirs()
        return File(dir, imageFileName)
    }

    /**
     * Взять первое значение до дефиса
     * @param value входная строка
     * @return выходная строка
     */
    fun firstToken(value: String?): String {
        // Returns the text before the first '-', for example "a-b-c" gives "a"; null input and a
        // string without '-' give "" and the whole string respectively.
        var res = ""
        if (value != null) {
            value.split("-").let { array ->
                array[0]?.let { res = it }
            }
        }
        return res
    }

    /**
     * Runs an asset script by loading it as a javascript: URL, with false so the current page
     * keeps its ready state.
     */
    fun runScript(
        activity: MainActivity, filename: String, args: Map<Any?, Any?>?
    ) {
        val str = activity.readAsset(filename)
        activity.loadUrl("javascript:$str", false)
    }
}
