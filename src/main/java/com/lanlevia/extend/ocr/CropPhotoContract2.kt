/*
 * Builds a uCrop intent that crops the given image into a new file in the app cache, and returns
 * that file's record when the crop screen ends with OK. getIntent stores the destination in the
 * output field, and parseResult returns that same record, so the result always belongs to the most
 * recent getIntent call.
 */
package com.lanlevia.extend.ocr

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.content.contentValuesOf
import com.yalantis.ucrop.UCrop
import java.io.File

class CropPhotoContract2 : ActivityResultContract<Uri, CropPhotoContract2.CropOutput?>() {

    companion object {
        private const val TAG = "CropPhotoContract"
    }

    data class CropOutput(
        val uri: Uri,
        val fileName: String,
    ) {
        override fun toString(): String {
            return "{ uri: $uri, fileName: $fileName }"
        }
    }

    /**
     * Set by getIntent and read by parseResult; it stays null until an intent has been built.
     */
    private var output: CropOutput? = null
    override fun createIntent(context: Context, input: Uri): Intent {
        return getIntent(context, input)
    }

    fun getIntent(context: Context, input: Uri): Intent {
        val mime = context.contentResolver.getType(input)
        // The extension comes from the source's MIME type. For example, image/png gives
        // IMG_<millis>.png, which selects PNG compression below; any name without "png" gets JPEG.
        val fileName = "IMG_${System.currentTimeMillis()}.${
            MimeTypeMap.getSingleton().getExtensionFromMimeType(mime)
        }"
        val dstPath = File(context.cacheDir, fileName).path

        val uri = Uri.fromFile(File(dstPath))
        // fileName here gets the full cache path, not the bare file name.
        output = CropOutput(uri, dstPath)

        val uCrop = UCrop.of(input, Uri.fromFile(File(dstPath)))
        uCrop.withAspectRatio(10F, 1F)
        val options = UCrop.Options()
        if (fileName.contains("png")) {
            options.setCompressionFormat(Bitmap.CompressFormat.PNG)
        } else {
            options.setCompressionFormat(Bitmap.CompressFormat.JPEG)
        }
        options.setFreeStyleCropEnabled(true)
        uCrop.withOptions(options)

        return uCrop.getIntent(context).apply {
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            putExtra(MediaStore.EXTRA_OUTPUT, uri)
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): CropOutput? {
        if (resultCode == Activity.RESULT_OK) {
            return output
        }
        return null
    }
}
