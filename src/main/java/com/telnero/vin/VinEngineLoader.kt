package com.telnero.vin

import android.content.Context
import com.lanlevia.extend.ocr.PaddleocrHelper

/**
 * Starts the VIN recognition engine (the OCR module's PaddleocrHelper) at app start and releases it
 * with the main screen or at exit.
 */
object VinEngineLoader {
    private var helper: PaddleocrHelper? = null

    @JvmStatic
    fun initialize(context: Context) {
        helper = PaddleocrHelper.getInstance(context)?.apply { initOCR() }
    }

    @JvmStatic
    fun release() {
        helper?.releaseModel()
        helper = null
    }
}
