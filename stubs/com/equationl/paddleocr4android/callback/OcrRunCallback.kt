package com.equationl.paddleocr4android.callback

import com.equationl.paddleocr4android.bean.OcrResult

/** Stand-in: the result of one recognition. */
interface OcrRunCallback {
    fun onSuccess(result: OcrResult)
    fun onFail(e: Throwable)
}
