/*
 * Opens an external crop activity for an image Uri and reports where the cropped image was
 * written. createIntent first creates the destination, which is a MediaStore entry under DCIM on
 * Android 10 and later, or a file in the external cache directory before that. It keeps that
 * destination and its name in output. parseResult hands back the kept value only when the crop
 * activity answers RESULT_OK, and null otherwise. Since the destination lives in the instance,
 * createIntent must run before parseResult for the same launch, and each new launch replaces the
 * previous destination.
 */
package com.lanlevia.extend.ocr

import android.app.Activity
import android.content.ClipData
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

import java.io.File

class CropPhotoContract : ActivityResultContract<Uri, CropPhotoContract.CropOutput?>() {
    data class CropOutput(val uri: Uri, val fileName: String){
        override fun toString(): String {
            return "{ uri: $uri, fileName: $fileName }"
        }
    }
    /**
     * Destination from the latest createIntent call; parseResult returns it.
     */
    private var output: CropOutput? = null

    override fun createIntent(context: Context, input: Uri): Intent {
        val mimeType = context.contentResolver.getType(input)
        // The name is built from the millisecond clock plus the extension for the input's MIME
        // type; for example, a JPEG input at time 12345 gives "IMG_12345.jpg".
        val filename = "IMG_${System.currentTimeMillis()}.${MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)}"
        val outputUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ 使用 MediaStore
            val contentValues = contentValuesOf(
                MediaStore.Images.Media.DISPLAY_NAME to filename,
                MediaStore.Images.Media.MIME_TYPE to mimeType,
                MediaStore.Images.Media.RELATIVE_PATH to Environment.DIRECTORY_DCIM
            )
            // insert may return null; the !! turns that into an exception, so no intent is built
            // without a destination.
            context.contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                contentValues
            )!!
        } else {

            // Android 10 以下使用外部缓存目录
            Uri.fromFile(File(context.externalCacheDir!!.absolutePath, filename))
        }

        output = CropOutput(outputUri,filename)

        // The app that handles this action reads the extras below. aspectX 5 to aspectY 1 asks for
        // a wide strip, and "return-data" false asks for the image at EXTRA_OUTPUT rather than in
        // the result intent.
        val intent = Intent("com.android.camera.action.CROP")
        // The grants cover the data and the clip, so the crop app may read the input and write
        // the output.
        intent.clipData = ClipData.newRawUri(null, outputUri)
        return intent
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            .setDataAndType(input, "image/*")
            .putExtra("noFaceDetection",true)
            .putExtra("aspectX",5)
            .putExtra("aspectY",1)
            .putExtra("scale",true)
            .putExtra("crop",true)
            .putExtra("rotate",true)
            .putExtra("return-data",false)
            .putExtra("noFaceDetection",true)
            .putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
            .putExtra("outputFormat", (if (mimeType == "image/png") Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG).toString())
    }

    override fun parseResult(resultCode: Int, intent: Intent?): CropOutput? {
        return if (resultCode == Activity.RESULT_OK) {
            output
        } else {
            null
        }
    }

    companion object {
        private const val TAG = "CropPhotoContract"
    }
}
