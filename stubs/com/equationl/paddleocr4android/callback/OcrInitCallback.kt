package com.equationl.paddleocr4android.callback

/** Stand-in: the result of loading the OCR engine. */
interface OcrInitCallback {
    fun onSuccess()
    fun onFail(e: Throwable)
}
