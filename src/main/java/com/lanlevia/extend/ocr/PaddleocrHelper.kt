/*
 * Wraps a PaddleOCR engine in a process-wide singleton that looks for a code of letters and digits
 * in an image. Call initOCR before runOCR or releaseModel, because ocr is lateinit. runOCR runs
 * recognition synchronously and passes the raw results to dealRest. dealRest picks the first
 * matching text piece, normalises it, and uses drawResults to save a copy of the image as Base64
 * in LocalStorage.
 */
package com.lanlevia.extend.ocr

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.lanlevia.utils.LocalStorage
import com.equationl.paddleocr4android.CpuPowerMode
import com.equationl.paddleocr4android.OCR
import com.equationl.paddleocr4android.OcrConfig
import com.equationl.paddleocr4android.Util.paddle.OcrResultModel
import com.equationl.paddleocr4android.bean.OcrResult
import com.equationl.paddleocr4android.callback.OcrInitCallback
import com.equationl.paddleocr4android.callback.OcrRunCallback
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Matcher
import java.util.regex.Pattern

class PaddleocrHelper(val context: Context) {

    private lateinit var ocr: OCR
    var myOcrRunCallback = MyOcrRunCallback()

    // Set while a recognition is running, so that overlapping calls are skipped
    var falOcr = AtomicBoolean(false)
    /**
     * Success or failure of loading is only logged. detModelFilename is assigned twice, and the
     * later value, en_v3_det.nb, is the one passed. Classification is off, so only detection and
     * recognition run.
     */
    fun initOCR() {
        ocr = OCR(context)
        ocr.initModel(OcrConfig().apply {
            modelPath = "models/ch_PP-OCRv2"
            detModelFilename = "det_db.nb"
            clsModelFilename = "cls.nb"
            recModelFilename = "rec_crnn.nb"
            detModelFilename = "en_v3_det.nb"
            isRunDet = true
            isRunCls = false
            isRunRec = true
            cpuPowerMode = CpuPowerMode.LITE_POWER_FULL
            isDrwwTextPositionBox = true
        }, object : OcrInitCallback {
            override fun onSuccess() {
                Log.i(TAG, "onSuccess: 加载OCR模型初始化成功")
            }

            override fun onFail(e: Throwable) {
                Log.e(TAG, "onFail: 加载OCR模型初始化失败", e)
            }
        })
    }

    fun releaseModel() {
        ocr.releaseModel()
    }

    fun falOcr(): Boolean {
        return falOcr.get()
    }

    /**
     * Returns an empty string if a run is already flagged, if nothing is recognised, if the engine
     * throws, or if no piece matches. The finally block clears the flag on every path.
     */
    fun runOCR(bitmap: Bitmap): String {
        var resStr = ""
        if (falOcr.get()) return resStr
        try {
            falOcr.set(true)
            val res = ocr.runSync(bitmap).getOrThrow()
            if (res.outputRawResult.isEmpty()) return resStr
            resStr = dealRest(bitmap, res.outputRawResult)
        } catch (e: Exception) {
            e.printStackTrace();
        } finally {
            falOcr.set(false);
        }
        return resStr
    }

    class MyOcrRunCallback : OcrRunCallback {
        /**
         * Must be assigned before onSuccess is called, since onSuccess hands it to dealRest.
         */
        lateinit var bitmap: Bitmap
        override fun onFail(e: Throwable) {
            Log.e(TAG, "OCR识别失败")
        }

        override fun onSuccess(result: OcrResult) {

            val resStr = dealRest(bitmap, result.outputRawResult)
            Log.e(TAG, "res结果： " + resStr)

        }
    }

    companion object {
        val TAG = "PaddleocrHelper"
        private var instance: PaddleocrHelper? = null

        var resBitmap: Bitmap? = null

        /**
         * A null context returns whatever instance exists, which may be null. Otherwise the first
         * call creates the helper, and later contexts are ignored.
         */
        fun getInstance(context: Context?): PaddleocrHelper? {
            if (context == null) return instance
            if (instance == null) {
                synchronized(PaddleocrHelper::class) {
                    instance = PaddleocrHelper(context)
                }
            }
            return instance
        }

        /**
         * Labels shorter than 17 characters are skipped before Chinese is removed. Each remaining
         * label is split on punctuation, and the first piece whose trimmed form has 15 to 18
         * letters or digits is returned untrimmed and uppercased. For example,
         * "VIN:LSVAB4180X2O12345" splits into "VIN" and a 17-character piece, which comes back as
         * "LSVAB4180X2012345".
         */
        fun dealRest(bitmap: Bitmap, outputRawResult: ArrayList<OcrResultModel>): String {
            for (raw in outputRawResult) {
                if(raw.label.isEmpty()) continue
                Log.d(TAG, "ocr结果：" + raw.label + ", " + raw.points)
                if (raw.label.length < 17) continue
                val noChineseStr = removeChinese(raw.label)
                val pattern = Pattern.compile("[:：_\\-—*·★☆<>，,#$@]")
                for (strSplit in pattern.split(noChineseStr)) {
                    Log.d(TAG, "ocr拆分：" + strSplit + ", " + raw.points)
                    if (checkInput(strSplit.trim())) {
                        try {
                            // If drawResults throws, resBitmap keeps this original bitmap instead
                            // of the copy.
                            resBitmap = bitmap
                            drawResults(bitmap, raw)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        val resLabel = strSplit.uppercase(Locale.ROOT)
                        return resLabel.replace("I", "1").replace("O", "0")
                            .replace("Q", "0")
                    }
                }
            }
            return ""
        }

        fun removeChinese(text: String): String {
            // 定义包含中文字符的正则表达式
            val pattern = Pattern.compile("[\u4e00-\u9fa5]")
            // 匹配字符串中的中文字符
            val matcher: Matcher = pattern.matcher(text)
            // 替换中文字符为空字符串
            return matcher.replaceAll("")
        }

        /**
         * The whole string must be ASCII letters or digits, so any leftover space fails.
         */
        private fun checkInput(input: String): Boolean {
            // 定义正则表达式
            val pattern = Pattern.compile("^[A-Za-z0-9]{15,18}$")

            // 创建匹配器对象
            val matcher = pattern.matcher(input)

            // 检查输入是否匹配正则表达式
            return matcher.matches()
        }

        fun drawResults(inputImage: Bitmap, result: OcrResultModel) {
            // Each successful match replaces both the stored copy and the saved Base64 string
            // under ScanVinImageBase64.
            resBitmap = inputImage.copy(inputImage.config, true)
            val base64Bitmap = BitmapHelp().getBase64(resBitmap!!)

            LocalStorage.newInstance
                .putString("ScanVinImageBase64", base64Bitmap)
        }

        fun cleanResBitmap() {
            resBitmap = null
        }
    }
}
