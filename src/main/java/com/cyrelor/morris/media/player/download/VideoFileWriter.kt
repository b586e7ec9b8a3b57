/*
 * Base for exporting a cached video to files. createWriter picks the HLS or mp4 subclass from the
 * uri, and startWrite performs the export on a worker thread. Subclasses name their files with
 * key() and copy data through writeFile, which stops at the byte limit or at end of input and logs
 * errors instead of throwing.
 */
package com.cyrelor.morris.media.player.download

import android.net.Uri

import androidx.annotation.CheckResult
import androidx.annotation.WorkerThread

import com.google.android.exoplayer2.C
import com.cyrelor.morris.media.player.core.VideoTypeDetector
import com.cyrelor.morris.media.player.utils.PlayerLog
import com.cyrelor.morris.media.player.utils.StringUtils

import java.io.InputStream
import java.io.OutputStream

import kotlin.math.min

/**
 * 文件写出器
 * 实现了针对mp4和hls两种不同格式视频文件的写出
 * @see Mp4VideoFileWriter
 * @see HlsVideoFileWriter
 */
abstract class VideoFileWriter(
    /**
     * 视频地址
     */
    val uri: Uri
) {
    private val tag = "VideoFileWriter"

    /**
     * 文件名由用户uri经过md5算法计算得到
     */
    fun key(): String {
        return key(uri.toString())
    }

    /**
     * 文件起始写出函数
     */

    @WorkerThread
    abstract fun startWrite()

    /**
     * 文件写入方法，最多写入fileSize字节
     */
    @CheckResult
    fun writeFile(inputStream: InputStream, outputStream: OutputStream, fileSize: Long): Int {
        var totalBytesWritten = 0
        try {
            val buffer = ByteArray(8 * 1024)
            while (true) {
                val bytesRead = inputStream.read(
                    buffer, 0,
                    min(buffer.size.toLong(), fileSize - totalBytesWritten).toInt()
                )
                if (bytesRead == C.RESULT_END_OF_INPUT) {
                    break
                }
                outputStream.write(buffer, 0, bytesRead)
                totalBytesWritten += bytesRead
                if (totalBytesWritten >= fileSize) {
                    break
                }
            }
        } catch (e: Exception) {
            // The copy stops and the error is only logged. The caller gets the count written so
            // far and cannot tell a short copy from a complete one.
            PlayerLog.i(tag, "write video file error", e)
        }
        return totalBytesWritten
    }

    companion object {
        /**
         * 工厂函数，根据视频uri生产写出器对象
         * @param uri 视频地址
         * @return [VideoFileWriter]
         * @see Mp4VideoFileWriter
         * @see HlsVideoFileWriter
         */
        @JvmStatic
        fun createWriter(uri: Uri): VideoFileWriter {
            // Anything that VideoTypeDetector does not report as HLS goes to the mp4 writer.
            return if (VideoTypeDetector.isHlsVideo(uri)) HlsVideoFileWriter(uri) else Mp4VideoFileWriter(
                uri
            )
        }
    }

    fun key(url: String): String {
        // HlsVideoFileWriter also uses this to name each segment and nested playlist after its own
        // uri.
        return StringUtils.md5(url)
    }
}
