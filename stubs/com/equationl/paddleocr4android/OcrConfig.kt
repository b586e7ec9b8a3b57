package com.equationl.paddleocr4android

/**
 * Stand-in for the OCR library's config. The Paddle model files it names are not shipped: the
 * stand-in's engine (Tesseract) uses its own data and only honours isRunRec.
 */
class OcrConfig {
    var modelPath = ""
    var detModelFilename = ""
    var clsModelFilename = ""
    var recModelFilename = ""
    var isRunDet = true
    var isRunCls = true
    var isRunRec = true
    var cpuPowerMode = CpuPowerMode.LITE_POWER_FULL
    var isDrwwTextPositionBox = false
}
