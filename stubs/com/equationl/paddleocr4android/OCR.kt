package com.equationl.paddleocr4android

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import com.equationl.paddleocr4android.Util.paddle.OcrResultModel
import com.equationl.paddleocr4android.bean.OcrResult
import com.equationl.paddleocr4android.callback.OcrInitCallback
import org.bytedeco.javacpp.IntPointer
import org.bytedeco.tesseract.TessBaseAPI
import org.bytedeco.tesseract.global.tesseract.RIL_TEXTLINE
import java.io.File
import java.io.FileNotFoundException

/**
 * Stand-in for the Paddle-Lite OCR library (not served): recognition is handed to Tesseract (the
 * org.bytedeco presets) with the English data of Debian's tesseract-ocr-eng, found under
 * TESSDATA_PREFIX or /usr/share/tesseract-ocr. Without that data, initModel reports a failure.
 */
class OCR(private val context: Context) {
    private var api: TessBaseAPI? = null

    /**
     * This stub ignores config and always loads Tesseract's English data, whereas the library
     * reads its model paths and CPU settings from OcrConfig.
     */
    fun initModel(config: OcrConfig, callback: OcrInitCallback) {
        val dataDir = tessdataDir()
        if (dataDir == null) {
            callback.onFail(FileNotFoundException("eng.traineddata not found"))
            return
        }
        val tess = TessBaseAPI()
        if (tess.Init(dataDir.path, "eng") != 0) {
            tess.close()
            callback.onFail(IllegalStateException("tesseract init failed in $dataDir"))
            return
        }
        api = tess
        callback.onSuccess()
    }

    fun runSync(bitmap: Bitmap): Result<OcrResult> = runCatching {
        val tess = api ?: throw IllegalStateException("model not initialised")
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val grey = ByteArray(pixels.size) { i ->
            val p = pixels[i]
            (((p shr 16 and 0xff) * 299 + (p shr 8 and 0xff) * 587 + (p and 0xff) * 114) / 1000).toByte()
        }
        tess.SetImage(grey, width, height, 1, width)
        val lines = ArrayList<OcrResultModel>()
        if (tess.Recognize(null) == 0) {
            val iterator = tess.GetIterator()
            if (iterator != null) {
                val box = IntArray(4)
                val l = IntPointer(1L); val t = IntPointer(1L); val r = IntPointer(1L); val b = IntPointer(1L)
                do {
                    val text = iterator.GetUTF8Text(RIL_TEXTLINE) ?: continue
                    val label = text.string.trim()
                    text.deallocate()
                    iterator.BoundingBox(RIL_TEXTLINE, l, t, r, b)
                    box[0] = l.get(); box[1] = t.get(); box[2] = r.get(); box[3] = b.get()
                    if (label.isNotEmpty()) lines.add(OcrResultModel(label, listOf(Point(box[0], box[1]),
                        Point(box[2], box[1]), Point(box[2], box[3]), Point(box[0], box[3]))))
                } while (iterator.Next(RIL_TEXTLINE))
            }
        }
        tess.Clear()
        OcrResult(lines)
    }

    fun releaseModel() {
        api?.End()
        api?.close()
        api = null
    }

    private fun tessdataDir(): File? {
        val candidates = mutableListOf<File>()
        System.getenv("TESSDATA_PREFIX")?.let { candidates.add(File(it)) }
        File("/usr/share/tesseract-ocr").listFiles()?.sorted()?.forEach { candidates.add(File(it, "tessdata")) }
        return candidates.firstOrNull { File(it, "eng.traineddata").isFile }
    }
}
