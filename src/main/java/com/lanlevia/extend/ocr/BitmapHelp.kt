/*
 * Turns bitmaps into Base64 text and uploads images to Qiniu storage. The Base64 path compresses
 * to JPEG at quality 60, Base64-encodes the bytes, then URL-encodes the result while restoring "/"
 * and "+". Of the Base64 characters, only the "=" padding stays escaped. The upload path either
 * writes the bitmap to tmpVin.png in the app files directory through savebitmap or takes a given
 * file. It then calls QiniuOssService.uploadFile on a new background thread. The upload key is
 * QiNiuConfig.path followed by the current milliseconds and the vin.
 */
package com.lanlevia.extend.ocr

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import com.lanlevia.dali.utils.qiniu.QiNiuConfig
import com.lanlevia.dali.utils.qiniu.QiniuOssService

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Base64
import java.util.regex.Pattern

class BitmapHelp {
    val _TAG = "BitmapHelp"
    val slashPattern: Pattern = Pattern.compile("%2F")
    val plusPattern: Pattern = Pattern.compile("%2B")
    var qiniuOssService = QiniuOssService()

    fun getBase64(bitmap: Bitmap): String{
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos) // 质量压缩方法，这里60表示压缩质量，把压缩后的数据存放到baos中
        // If encoding returns null, toString() yields the text "null" instead of throwing.
        return base64Urlencode(baos.toByteArray()).toString()
    }

/**
 * base64 编码后再做 URL 编码，并把其中的 / 和 + 还原
 * @param b
 * @return
 */
fun base64Urlencode(b: ByteArray): String? {
    val encoded = Base64.getEncoder().encode(b)
    try {
        val urlEncoded: String = URLEncoder.encode(
            String(encoded, Charsets.UTF_8),
            "utf-8"
        )
        // Base64 "a+b/c=" URL-encodes to "a%2Bb%2Fc%3D", and these two replacements turn it into
        // "a+b/c%3D".
        val withSlashes: String = slashPattern.matcher(urlEncoded).replaceAll("/")
        return plusPattern.matcher(withSlashes).replaceAll("+")
    } catch (e: UnsupportedEncodingException) {
        e.printStackTrace()
    }
    // Reached only when URLEncoder rejects the charset name.
    return null
}

    fun uploadImage(context: Context, bitmap: Bitmap, vin: String) {
        // Each call starts its own thread and returns at once, so failures are only logged and
        // never reach the caller.
        Thread {
            try {
                val savebitmap = savebitmap(context, bitmap)
                qiniuOssService.uploadFile(
                    QiNiuConfig.bucket,
                    QiNiuConfig.path + System.currentTimeMillis() + "_" + vin + ".png",
                    null,
                    savebitmap
                )
            } catch (e: java.lang.Exception) {
                Log.e(_TAG, "上传图片失败")
                e.printStackTrace()
            }
        }.start()
    }
    fun uploadImage(file: File, vin: String, res: Boolean) {
        Thread {
            try {
                qiniuOssService.uploadFile(
                    QiNiuConfig.bucket,
                    QiNiuConfig.path + System.currentTimeMillis() + "_" + vin + "_"+ res + ".png",
                    null,
                    file
                )
            } catch (e: java.lang.Exception) {
                Log.e(_TAG, "上传图片失败")
                e.printStackTrace()
            }
        }.start()
    }

    /**
     * get file form bitmap
     * @param bitmap
     * @param format
     * @param file
     * @return
     */
    fun savebitmap(bitmap: Bitmap, format: Bitmap.CompressFormat, file: File): File {

        if (file.exists()) {
            file.delete()
        }
        // Write errors are only printed, and the same File is still returned, so it may be empty
        // or missing.
        try {
            FileOutputStream(file).use { out ->
                bitmap.compress(format, 60, out)
                out.flush()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return file
    }
    fun savebitmap(context: Context, bitmap: Bitmap): File {
        // Fixed name in app-private storage, so each call replaces the previous file.
        val file = File(context.filesDir, "tmpVin.png")
        if (file.exists()) {
            file.delete()
        }

        return savebitmap(bitmap, Bitmap.CompressFormat.PNG, file)
    }
    fun getBase64Ys(bitmap: Bitmap): String{
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos) // 质量压缩方法，这里60表示压缩质量，把压缩后的数据存放到baos中
        // Unlike getBase64, the !! throws NullPointerException when encoding returns null.
        return base64Urlencode(baos.toByteArray())!!
    }
}
