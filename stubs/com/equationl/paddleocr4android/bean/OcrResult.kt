package com.equationl.paddleocr4android.bean

import com.equationl.paddleocr4android.Util.paddle.OcrResultModel

/** Stand-in: the lines one recognition found. */
class OcrResult(val outputRawResult: ArrayList<OcrResultModel>)
