/*
 * Turns bitmaps into JPEG-compressed Base64 strings, decodes and saves image files, and sends a
 * file's bytes to a storage bucket on a background thread. bitmapToBase64 compresses at quality 60
 * and passes the bytes through encodeUrlSafeBase64. uploadImageAsync builds a unique key from
 * QiniuConfig.keyPrefix and hands the bytes to the QiniuUploader held in uploader. Caught failures
 * are printed, logged or swallowed, not rethrown.
 */
package com.lanlevia.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import com.lanlevia.utils.qiniu.QiniuConfig
import com.lanlevia.utils.qiniu.QiniuUploader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Base64
import java.util.regex.Pattern

class BitmapHelper {
    private val logTag = "BitmapHelp"
    private val slashPattern = Pattern.compile("%2F")
    private val plusPattern = Pattern.compile("%2B")

    private var uploader: QiniuUploader = QiniuUploader()

    //七牛base64编码
    fun encodeUrlSafeBase64(bytesOriginal: ByteArray?): String? {
        // Below Android 8.0 (O), java.util.Base64 is not available, so the method returns null
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return try{
                val encodedBytes = Base64.getEncoder().encode(bytesOriginal)
                //替换其中的斜线"%2F"->"/",把加号"%2B"->"+"
                val urlEncoded = URLEncoder.encode(
                    String(encodedBytes, Charsets.UTF_8), "utf-8"
                )
                val withSlashes = slashPattern.matcher(urlEncoded).replaceAll("/")
                plusPattern.matcher(withSlashes).replaceAll("+")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
                null
            }
        }
        return null
    }

    fun bitmapToBase64(bitmap: Bitmap): String? {
        val stream = ByteArrayOutputStream()
        // Quality 60 of 100 trades detail for size, and JPEG keeps no alpha channel, so
        // transparency is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream)
        return "${encodeUrlSafeBase64(stream.toByteArray())}"
    }

    /**
     * 本地图片转为bitmpa
     */
    fun decodeBitmap(avaterFile: String): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            // decodeFile gives null for a missing or undecodable file, and exceptions are
            // swallowed too, so null stands for every failure.
            bitmap = BitmapFactory.decodeFile(avaterFile)
        } catch (_: Exception) {
        }
        return bitmap
    }

    fun saveBitmap(bitmap: Bitmap, format: Bitmap.CompressFormat, file: File): File {
        // An existing file is deleted first. The same File object is returned whether or not the
        // write succeeded.
        if (file.exists()) {
            file.delete()
        }

        try {
            val out = FileOutputStream(file)
            bitmap.compress(format, 60, out)
            out.flush()
            out.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return file
    }

    /*
    * 开子线程异步上传图片到七牛云
    * */
    fun uploadImageAsync(file: File, vin: String, isEvaluationVideo: Boolean) {
        // The upload runs on its own thread, so this returns at once. Failures are only logged and
        // never reach the caller.
        // Read before the upload starts: callers delete the picture as soon as this returns.
        val data = if (file.exists()) file.readBytes() else return
        Thread {
            try {
                // Example: with prefix "p/", time 1700000000000, vin "V1", flag false and name
                // "a.jpg", the key is "p/1700000000000_V1_false_a.jpg".
                val key =
                    (QiniuConfig.keyPrefix + System.currentTimeMillis()
                            + "_" + vin + "_" + isEvaluationVideo + "_"                     /*进行唯一图片唯一命名*/
                            + file.name)

                val mime = null
                uploader.upload(QiniuConfig.bucket, key, mime, data)
            } catch (e: Exception) {
                Log.e(logTag, "上传图片失败")
                e.printStackTrace()
            }
        }.start()
    }
}
