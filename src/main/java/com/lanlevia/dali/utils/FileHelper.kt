package com.lanlevia.dali.utils

import java.io.File

/**
 * Deletes a file, or a folder with everything in it (the cache folder, a scan's temp files).
 */
object FileHelper {
    @JvmStatic
    fun deleteFile(file: File): Boolean {
        return file.deleteRecursively()
    }
}
