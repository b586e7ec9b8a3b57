/*
 * Holds compile-time constants; EMPTY_IMAGE_URI is the fallback path Utils.takePhoto uses when it
 * cannot create a temporary file.
 */
package com.sydatix.camerax_mlkit_pack.core

object Constants {

    const val BARCODE_ACCURACY_DEFAULT_COUNT = 3

    const val MLKIT_READER_MANAGER_TAG = "MLKIT_READER_MANAGER"
    const val NO_BARCODE_RESULT = "NO_BARCODE_RESULT"

    const val CAMERA_RESOLUTION_WIDTH = 480
    const val CAMERA_RESOLUTION_HEIGHT = 640

    const val EMPTY_IMAGE_URI = "file://dev/null"
}
