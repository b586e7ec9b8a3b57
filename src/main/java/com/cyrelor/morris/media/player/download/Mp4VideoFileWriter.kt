/*
 * Copies a progressive video from the ExoPlayer cache to mp4/<key>.mp4 under
 * FileUtils.downloadDir. startWrite opens a cache-backed data source to learn the content length.
 * writeInternal then streams at most that many bytes through writeFile and closes both streams
 * quietly.
 */
package com.cyrelor.morris.media.player.download

import android.net.Uri

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.DataSpec
import com.cyrelor.morris.media.player.utils.FileUtils
import com.cyrelor.morris.media.player.utils.PlayerLog

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * 写出mp4文件
 */
class Mp4VideoFileWriter(
    uri: Uri
) : VideoFileWriter(uri) {

    private val tag = "SingleVideoFileWriter"

    private fun openFileOutputStream(): OutputStream {
        val downloadDir = File(FileUtils.downloadDir, kMp4DirName)
        if (!downloadDir.exists()) {
            downloadDir.mkdirs()
        }
        // FileOutputStream truncates an existing file, so exporting the same uri again replaces
        // the earlier copy.
        return FileOutputStream(File(downloadDir, "${key()}$kFileExt"))
    }


    private fun writeInternal(inputStream: InputStream, fileSize: Long) {
        PlayerLog.i(tag, "write start, uri = $uri")
        val fileOutputStream = openFileOutputStream()
        val bytesWritten = writeFile(inputStream, fileOutputStream, fileSize)
        PlayerLog.i(tag, "write file complete, bytes write = $bytesWritten, uri = $uri")
        // Closing the DataSourceInputStream also closes the underlying data source.
        FileUtils.closeQuietly(inputStream)
        FileUtils.closeQuietly(fileOutputStream)
    }

    override fun startWrite() {
        val dataSource = VideoCacheManager.newCacheDataSourceInstance()
        val fileSize = dataSource.open(DataSpec(uri))
        // An unknown length stops the export before any file is created, since writeFile needs a
        // byte limit.
        if (fileSize == C.LENGTH_UNSET.toLong()) {
            PlayerLog.e(tag, "open data source failed, length = $fileSize")
            return
        }
        writeInternal(inputStream = DataSourceInputStream(dataSource), fileSize)
    }

    private companion object {
        /**
         * mp4 下载目录名
         */
        private const val kMp4DirName = "mp4"
        /**
         * mp4 文件扩展名
         */
        private const val kFileExt = ".mp4"
    }
}
