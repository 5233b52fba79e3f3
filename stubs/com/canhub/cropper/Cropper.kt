// Stand-in for the Android Image Cropper (com.canhub.cropper), which cannot be had for this AndroidX line: the image comes back uncropped.
package com.canhub.cropper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity

class CropImageOptions(
    val guidelines: CropImageView.Guidelines = CropImageView.Guidelines.ON_TOUCH,
    val borderLineColor: Int = 0,
    val cropMenuCropButtonIcon: Int = 0,
    val activityBackgroundColor: Int = 0
)

class CropImageContractOptions(val uri: Uri?, val cropImageOptions: CropImageOptions)

class CropImageView {
    enum class Guidelines { OFF, ON_TOUCH, ON }

    class CropResult(val uriContent: Uri?)
}

class CropImageContract : ActivityResultContract<CropImageContractOptions, CropImageView.CropResult>() {
    /**
     * Only the source uri goes into the intent. Unlike the library, the options are dropped here,
     * so they never reach the crop screen.
     */
    override fun createIntent(context: Context, input: CropImageContractOptions): Intent =
        Intent(context, CropImageActivity::class.java).putExtra(CropImageActivity.EXTRA_SOURCE, input.uri)

    /**
     * uriContent is the uncropped source, not a cropped copy.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): CropImageView.CropResult {
        @Suppress("DEPRECATION")
        val uri = if (resultCode == Activity.RESULT_OK) intent?.getParcelableExtra<Uri>(CropImageActivity.EXTRA_SOURCE) else null
        return CropImageView.CropResult(uri)
    }
}

/** Returns the image it was given, uncropped, at once. */
open class CropImageActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        val uri = intent.getParcelableExtra<Uri>(EXTRA_SOURCE)
        if (uri == null) {
            setResultCancel()
        } else {
            setResult(RESULT_OK, Intent().putExtra(EXTRA_SOURCE, uri))
        }
        finish()
    }

    open fun setResultCancel() {
        setResult(RESULT_CANCELED)
        finish()
    }

    companion object {
        const val EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE"
    }
}
