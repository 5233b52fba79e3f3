/*
 * Shows one search result and lets the user act on it. onCreate reads the image uri and the film
 * JSON from the intent, fills the title and a horizontal list, and wires back handling; the
 * options menu then offers only the items the data supports. Saving checks the permission on old
 * Android, then reads EXIF, decodes, rotates and inserts into MediaStore on a worker thread, and
 * every outcome ends the progress dialog through runOnUiThread or DialogValueCallback.
 */
package ru.syronix.kinoscreen.ui.activities.result

import android.Manifest
import android.app.AlertDialog
import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dispatch.ClickDispatcher
import app.dispatch.FunctionDispatcher
import app.ui.result.DialogValueCallback
import app.ui.result.ResultAdapter
import app.ui.result.ResultBinding
import app.ui.result.ResultClickListener
import base.BaseActivity
import models.MovieInfo
import org.json.JSONObject
import ru.syronix.kinoscreen.R
import utils.ActivityUtils
import views.ViewLookup

/**
 * The result screen of the new search (started by SearchResultTask): the chosen image
 * ("selectedImage", a uri string), the main film's title and every film found ("foundMovies", JSON
 * objects) as rows of posters and ratings. Its menu shares the title, searches it on the web and
 * saves the image to the gallery; the back button and back both finish it.
 */
class ResultActivity : BaseActivity() {

    /**
     * Compared only in onRequestPermissionsResult; other request codes are left to the superclass.
     */
    companion object {
        /** The request code of the storage permission that saving needs before Android 10. */
        const val requestCode = 1
    }

    lateinit var binding: ResultBinding

    /** The films of the intent, the main one first. */
    private var movies: Array<MovieInfo> = emptyArray()

    /**
     * Null when the intent carries no image; saving is then unavailable and the menu hides that
     * item.
     */
    private var imageUri: Uri? = null

    /** The share item of the menu; hidden after an EXIF error (DispatchRunnable 9). */
    var shareItem: MenuItem? = null

    /** Set when an ad was shown over this screen (SwitchedLambda 4). */
    var adShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.ko_activity_result, null)
        setContentView(root)
        // Each view is cast to its expected type, so a layout view of another type fails here at
        // start-up.
        binding = ResultBinding(
            root,
            ViewLookup.find(R.id.selectedImage, root) as ImageView,
            ViewLookup.find(R.id.movieTitle, root) as TextView,
            ViewLookup.find(R.id.movieList, root) as RecyclerView,
            ViewLookup.find(R.id.btnResultBack, root) as Button
        )

        // Without the extra no image is shown and there is no save option.
        imageUri = intent.getStringExtra("selectedImage")?.let { Uri.parse(it) }
        imageUri?.let { binding.selectedImage.setImageURI(it) }
        // A missing list gives an empty array and so the movie_not_found title; e.g. title "",
        // original "Heat" and year "1995" show "Heat (1995)".
        movies = intent.getStringArrayListExtra("foundMovies")
            ?.map { MovieInfo.fromJson(JSONObject(it)) }?.toTypedArray() ?: emptyArray()
        // A main film known only by its original title is shown by that one.
        binding.movieTitle.text = movies.firstOrNull()
            ?.let { if (it.title.isEmpty()) it.copy(title = it.originalTitle) else it }?.displayTitle()
            ?: getString(R.string.movie_not_found)
        binding.movies.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // The adapter gets the same array, with the main film first.
        binding.movies.adapter = ResultAdapter(this, movies)

        // The on-screen back button and system back both go through dispatcher objects, kinds 2
        // and 6.
        binding.btnBack.setOnClickListener(ClickDispatcher(this, 2))
        val onBack = FunctionDispatcher(this, 6)
        // Registered with this activity as owner, so it is removed when the activity is destroyed;
        // being enabled from the start, it replaces the default back behaviour.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The callback object itself is passed to the dispatcher.
                onBack(this)
            }
        })
    }

    /**
     * Share and web search need at least one film; saving needs an image uri.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_result, menu)
        shareItem = menu.findItem(R.id.action_share)
        shareItem?.isVisible = movies.isNotEmpty()
        menu.findItem(R.id.action_web_search)?.isVisible = movies.isNotEmpty()
        menu.findItem(R.id.action_save_image)?.isVisible = imageUri != null
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The order of the constructor arguments chooses the action: (activity, binding,
            // activity) shares, (binding, activity, activity) searches the web.
            R.id.action_share -> ResultClickListener(this, binding, this).onClick(null)
            R.id.action_web_search -> ResultClickListener(binding, this, this).onClick(null)
            R.id.action_save_image -> saveImage()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Saves the chosen image, turned upright by its EXIF orientation, to the gallery, off the main
     * thread behind a dialog. An unreadable EXIF or a failed save goes to DialogValueCallback
     * (true: EXIF, false: save), which hides the dialog and shows the message.
     */
    fun saveImage() {
        // There is nothing to save without an image.
        val uri = imageUri ?: return
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        // From API 29 the MediaStore insert needs no storage permission, so the check applies only
        // below that; after the request, onRequestPermissionsResult calls saveImage again.
        if (Build.VERSION.SDK_INT < 29 &&
            ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
            return
        }
        // Not cancelable, so the user waits until a callback or the success branch dismisses it.
        val dialog = AlertDialog.Builder(this).setMessage(R.string.result_saving_image).setCancelable(false).show()
        val callback = DialogValueCallback(this, dialog)
        // Decoding and writing run off the main thread; on success, UI work comes back through
        // runOnUiThread.
        Thread {
            val degrees = try {
                // The stream is opened once for EXIF and again below for the pixels, because a
                // content stream can be read only once.
                contentResolver.openInputStream(uri)!!.use {
                    // Only the three plain rotations turn the image; mirrored and other
                    // orientations save at 0°.
                    when (ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                        ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                        ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                        ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                        else -> 0f
                    }
                }
            } catch (e: Exception) {
                // An EXIF failure ends the save before any file is written.
                callback.onReceiveValue(true)
                return@Thread
            }
            try {
                // The !! turns a null stream or an undecodable image into an exception that the
                // catch reports.
                val source = contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }!!
                // The matrix rotation swaps the size where needed: a 4000x3000 image at 90°
                // becomes 3000x4000; true filters the resampled pixels.
                val image = Bitmap.createBitmap(
                    source, 0, 0, source.width, source.height, Matrix().apply { postRotate(degrees) }, true
                )
                val values = ContentValues().apply {
                    // The millisecond timestamp gives each save its own name.
                    put(MediaStore.Images.Media.DISPLAY_NAME, "KinoScreen_${System.currentTimeMillis()}.jpg")
                    put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                }
                // insert creates the gallery entry before any bytes are written; a null uri throws
                // into the catch.
                val target = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
                contentResolver.openOutputStream(target)!!.use {
                    // Quality is 95 of 100; check makes a failed compress throw, so the catch
                    // reports it.
                    check(image.compress(Bitmap.CompressFormat.JPEG, 95, it))
                }
                runOnUiThread {
                    dialog.dismiss()
                    ActivityUtils.showMessage(R.string.result_image_saved, this)
                }
            } catch (e: Exception) {
                // Any failure after the EXIF stage reports the save error.
                callback.onReceiveValue(false)
            }
        }.start()
    }

    /**
     * Only this screen's storage request is handled here.
     */
    override fun onRequestPermissionsResult(code: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(code, permissions, grantResults)
        if (code == requestCode) {
            // A grant retries the whole save; an empty result, as when the request is interrupted,
            // counts as denied.
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) saveImage()
            else ActivityUtils.showMessage(R.string.alert_save_error, this)
        }
    }
}
