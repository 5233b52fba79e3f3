/*
 * Finishes a web search run for a WebSearchController. Kind 0 gathers the last result and any
 * distinct extra items into an array. It stores that array and the query strings on the owning
 * MainActivity and builds a ResultActivity intent carrying the image path, the joined queries and
 * each movie as a JSON string. The intent starts at once when the activity is resumed; otherwise
 * it is wrapped in a notification. Every other kind shows an upload error message.
 * createNotificationChannels uses AppUtils.notificationId as both the PendingIntent request code
 * and the notification id, and advances it after each posted notification.
 */
package app.web

import android.Manifest
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import app.render.ChannelFactory
import app.ui.callbacks.SearchWebView
import app.util.AppUtils
import base.BaseActivity
import models.MovieInfo
import utils.ActivityUtils

import java.util.Objects

import org.json.JSONObject

import ru.syronix.kinoscreen.R
import ru.syronix.kinoscreen.ui.activities.MainActivity
import ru.syronix.kinoscreen.ui.activities.result.ResultActivity

/**
 * For kind 0, owner must also be a SearchWebView, because run casts it to one.
 */
class SearchResultTask(
    val owner: WebSearchController,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val owner = this.owner
                val searchStrings = owner.queries
                val movies = java.util.ArrayList<MovieInfo>()
                val mainMovie = owner.lastResult
                // The main movie counts only when it has a title or an original title; otherwise
                // the extra items are skipped entirely and movies stays empty.
                val hasMovie = mainMovie != null && (mainMovie.title.isNotEmpty() || mainMovie.originalTitle.isNotEmpty())
                if (hasMovie) {
                    movies.add(mainMovie!!)
                    val extra = owner.items
                    // Further movies are kept unless they match the main one in both title and year
                    val extraMovies: MutableList<MovieInfo>? = extra?.let { list ->
                        val result = kotlin.collections.ArrayList<MovieInfo>()
                        for (item in list) {
                            // Only an item sharing both the title and the year with the main movie
                            // is dropped, so a different film from the same year is kept.
                            val isSameA = item.title == mainMovie.title
                            val isSameC = item.year == mainMovie.year
                            // contains relies on MovieInfo equality, so an item that appears twice
                            // in items and differs from the main movie is added only once.
                            val alreadyInList = movies.contains(item)
                            if (!(isSameA && isSameC) && !alreadyInList) {
                                movies.add(item)
                                result.add(item)
                            }
                        }
                        result
                    }
                }
                // An empty list becomes null, so a null activity.items later means no movie was
                // detected.
                val otherMovies = if (movies.isEmpty()) null else movies.toTypedArray()
                val searcher = owner as SearchWebView
                BaseActivity.level
                Objects.toString(otherMovies?.let { it.toList() })
                val activity = searcher.activity
                // Assign permissions and items
                activity.permissions = searchStrings
                activity.items = otherMovies
                // Dismiss menu item
                activity.searchMenuItem?.isVisible = false
                // Start ResultActivity
                val intent = Intent(activity, ResultActivity::class.java).apply {
                    putExtra("selectedImage", activity.filePath)
                    // The queries are joined with the default ", " separator; the extra is null
                    // when there are no queries.
                    putExtra("queries", activity.permissions?.let { it.joinToString() })
                    val detected = activity.items
                    if (detected != null) {
                        val itemPass: ArrayList<String> = ArrayList()
                        for (item in detected) {
                             // Each field passes through JSONObject.quote, so quotes or
                             // backslashes in a title do not break the JSON; every value is sent
                             // as a string, and a null field becomes the text null through
                             // toString.
                             item.let { i ->
                                 val json = """
                                    {
                                        "title": ${JSONObject.quote(i.title.toString())},
                                        "originalTitle": ${JSONObject.quote(i.originalTitle.toString())},
                                        "year": ${JSONObject.quote(i.year.toString())},
                                        "rating": ${JSONObject.quote(i.rating.toString())},
                                        "posterUrl": ${JSONObject.quote(i.posterUrl.toString())},
                                        "kpUrl": ${JSONObject.quote(i.kpUrl.toString())},
                                        "kpId": ${JSONObject.quote(i.kpId.toString())}    
                                    }
                                """.trimIndent()
                                 itemPass.add(json)
                             }
                        }
                        // The foundMovies extra is added only when movies exist, so ResultActivity
                        // receives no list for an empty result.
                        putStringArrayListExtra("foundMovies", itemPass)
                    }
                }
                // A resumed activity shows the results directly; otherwise the same intent is
                // attached to a notification.
                if (activity.resumed) {
                    activity.startActivity(intent)
                } else {
                    val items = activity.items
                    // Because of the mapping above, items is never empty at this point; only the
                    // null case reaches the not-detected notification.
                    if (items == null || items.isNullOrEmpty())
                    {
                        createNotificationChannels(activity, intent, activity.getString(R.string.title_movie_not_detected), activity.getString(R.string.subtitle_try_again))
                    }else
                    {
                        createNotificationChannels(activity, intent, activity.getString(R.string.text_movie_received), items.size.let { count ->
                            val title = items.first().displayTitle()
                            // Worked example: 3 movies give added = 2, so the plural string is
                            // formatted with 2 and shown after the first movie's display title; a
                            // single movie shows just its title.
                            if (count > 1) {
                                val added = count - 1
                                val text = activity.getString(
                                    if (added == 1) R.string.text_added_movie_single else R.string.text_added_movie_plural,
                                    added
                                )
                                "$title $text"
                            } else {
                                title
                            }
                        })
                    }
                }
                // Loading stops after the intent is handled, whichever branch ran.
                owner.stopLoading(true)
            }

            else -> {
                val holder = owner.activityHolder
                if (holder != null) {
                    // When get() returns null, no message is shown.
                    holder.get()?.let { ActivityUtils.showMessage(R.string.error_upload_click, it) }
                }
            }
        }
    }

    fun createNotificationChannels(
        activity: MainActivity,
        intent: Intent,
        title: String,
        subTitle: String
    ) {
        // On Android O and later, a notification posted to a channel id with no matching channel
        // is not shown, so this id has to match the channel that ChannelFactory creates.
        val channelId = "KinoScreen"

        // Create notification channel for Android O+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = activity.getString(R.string.recognition)
            ChannelFactory.ensureLoaded()
            val channel = ChannelFactory.create(name)
            // Creating a channel that already exists does not add a second one, so calling this
            // for every notification is harmless.
            NotificationManagerCompat.from(activity).createNotificationChannel(channel)
        }

        // PendingIntent for launching ResultActivity
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // FLAG_IMMUTABLE is required for PendingIntents from Android 12 on; FLAG_UPDATE_CURRENT
        // replaces the extras of an existing matching PendingIntent.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        // Using the changing notification id as the request code gives each notification its own
        // PendingIntent, with its own movie extras.
        val contentIntent = PendingIntent.getActivity(activity, AppUtils.notificationId, intent, flags)

        // Notification
        val notification = NotificationCompat.Builder(activity, channelId)
            .setSmallIcon(R.drawable.movie_watchlist)
            .setColor(activity.getColor(R.color.colorAccent))
            .setContentTitle(title)
            .setContentText(subTitle)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .build()

        // Show notification
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            // The notification is posted only when the permission is granted; otherwise nothing is
            // shown and the counter does not advance.
            NotificationManagerCompat.from(activity).notify(AppUtils.notificationId, notification)
            // The counter advances after each posted notification, so the next one neither
            // replaces this one nor reuses its PendingIntent.
            AppUtils.notificationId++
        }
    }
}
