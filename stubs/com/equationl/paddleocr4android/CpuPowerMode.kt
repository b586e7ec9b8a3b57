package com.equationl.paddleocr4android

/** Stand-in for the OCR library's CPU power modes; the Tesseract engine behind it takes none. */
enum class CpuPowerMode {
    LITE_POWER_HIGH, LITE_POWER_LOW, LITE_POWER_FULL, LITE_POWER_NO_BIND
}
