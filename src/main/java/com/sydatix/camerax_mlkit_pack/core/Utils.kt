/*
 * Provides extension helpers for placing and showing image views, setting up a short
 * back-and-forth animation, capturing a photo to a file and loading an image Uri as a rotated
 * bitmap. takePhoto turns CameraX's callback-based capture into a suspend call: it creates a temp
 * file on the IO dispatcher, then suspends until the save callback resumes it with that file or
 * with the capture error. convertToBitmap decodes through a content resolver and passes the result
 * to rotateBitmap.
 */
package com.sydatix.camerax_mlkit_pack.core

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import com.sydatix.camerax_mlkit_pack.core.Constants.EMPTY_IMAGE_URI
import java.io.File
import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object Utils {

    /**
     * Center the image view on the given location.
     */
    fun ImageView.setViewLocation(x: Float, y: Float) {
        // Integer division truncates, so a 101-px-wide view gets halfWidth 50; shifting the
        // top-left by half the size puts the view's center at (x, y).
        val halfWidth = this.width / 2
        val halfHeight = this.height / 2
        this.x = x - halfWidth
        this.y = y - halfHeight
    }

    /**
     * Make the view visible
     */
    fun ImageView.visible() {
        this.visibility = View.VISIBLE
        // Alpha is also set back to fully opaque, so a view faded by an alpha animation shows
        // again.
        this.alpha = 1.0f
    }

    /**
     * Make the view invisible
     */
    fun ImageView.inVisible() {
        this.visibility = View.INVISIBLE
    }

    /**
     * Initiate animation
     */
    fun ObjectAnimator.initAnimation() {
        // The animation plays forward for 500 ms, then repeats once in reverse, so it runs about
        // 1000 ms and ends at its start value.
        this.duration = 500
        this.repeatCount = 1
        this.repeatMode = ValueAnimator.REVERSE
    }

    /**
     * Taking photo with ImageCapture
     */
    suspend fun ImageCapture.takePhoto(
        executor: Executor,
    ): File {
        // Create temporary output file to hold the image
        val file =
            withContext(Dispatchers.IO) {
                // A failure here is logged and the constant path is used instead of throwing, so
                // the capture is still attempted.
                try {
                    return@withContext File.createTempFile("image", "jpg")
                } catch (throwable: Throwable) {
                    Log.e("take photo err", throwable.toString())
                    return@withContext File(EMPTY_IMAGE_URI)
                }
            }

        // Create output options object which contains the file
        val outputOptions = ImageCapture.OutputFileOptions.Builder(file).build()

        // Setup image capture listener which is triggered after photo has been taken
        return suspendCoroutine { continuation ->
            takePicture(
                outputOptions,
                executor,
                object : ImageCapture.OnImageSavedCallback {
                    override fun onError(exc: ImageCaptureException) {
                        Log.e("take-photo suspend", "Image capture failed")
                        // Resumes the suspended caller by throwing exc, so callers of takePhoto
                        // must handle ImageCaptureException.
                        continuation.resumeWithException(exc)
                    }

                    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                        // Resumes with the file created above; the save details in output are not
                        // used.
                        continuation.resume(file)
                    }
                }
            )
        }
    }

    /**
     * Convert image uri to bitmap image.
     */
    fun Uri.convertToBitmap(contentResolver: ContentResolver, cameraType: Int): Bitmap {
        // The whole image is decoded first, because whether it gets rotated depends on its decoded
        // dimensions.
        val resultBitmap = MediaStore.Images.Media.getBitmap(contentResolver, this)
        return resultBitmap.rotateBitmap(cameraType)
    }

    /**
     * Only bitmaps at least as wide as tall are rotated: cameraType 0 turns them by -90 degrees
     * and any other value by 90, e.g. 640x480 becomes 480x640, while taller bitmaps keep the
     * identity matrix.
     */
    private fun Bitmap.rotateBitmap(cameraType: Int): Bitmap {
        val matrix = Matrix()

        if (width >= height) {
            if (cameraType == 0) {
                matrix.setRotate(-90f)
            } else {
                matrix.setRotate(90f)
            }
        }

        return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
    }
}
