package com.equationl.paddleocr4android.Util.paddle

import android.graphics.Point

/** Stand-in: one recognised text line and the corners of its box. */
class OcrResultModel(val label: String, val points: List<Point>)
