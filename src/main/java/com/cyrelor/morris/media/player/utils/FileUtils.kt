package com.cyrelor.morris.media.player.utils

import java.io.Closeable
import java.io.File
import com.cyrelor.morris.media.player.VideoContext

/** Where downloads go, and quiet closing and deleting. */
object FileUtils {
    private const val kTag = "FileUtils"

    /** Root of the downloads: mp4/ and m3u8/ are made below it. */
    val downloadDir: File
        get() = File(VideoContext.context.getExternalFilesDir(null) ?: VideoContext.context.filesDir, "download")

    fun closeQuietly(block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            PlayerLog.e(kTag, "close failed", e)
        }
    }

    fun closeQuietly(c: Closeable?) {
        closeQuietly { c?.close() }
    }

    fun deleteFile(f: File): Boolean {
        return f.deleteRecursively()
    }
}
