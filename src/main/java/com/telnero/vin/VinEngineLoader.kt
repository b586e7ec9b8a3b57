/*
 * Holds the one PaddleocrHelper as shared state. initialize fetches it and starts it, release
 * frees its model and marks the loader released, and restart starts it again only after such a
 * release.
 */
package com.telnero.vin

import android.content.Context
import com.lanlevia.extend.ocr.PaddleocrHelper

/**
 * Starts the VIN recognition engine (the OCR module's PaddleocrHelper) at app start and releases it
 * with the main screen or at exit; a main screen that starts after a release starts it again.
 */
object VinEngineLoader {
    private var helper: PaddleocrHelper? = null
    private var released = false

    @JvmStatic
    fun initialize(context: Context) {
        // If getInstance gives null, helper stays null and initOCR is not run.
        helper = PaddleocrHelper.getInstance(context)?.apply { initOCR() }
    }

    @JvmStatic
    @Synchronized
    fun release() {
        helper?.releaseModel()
        helper = null
        released = true
    }

    @JvmStatic
    @Synchronized
    fun restart(context: Context) {
        // released starts false and initialize never sets it, so calling restart before any
        // release does nothing.
        if (!released) return
        released = false
        initialize(context)
    }
}
