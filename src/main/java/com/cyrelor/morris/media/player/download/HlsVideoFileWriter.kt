/*
 * Exports a downloaded HLS video from the cache as local files. startWrite parses the root
 * playlist, and writeIndexManifest writes it to m3u8/<key>.m3u8. writeManifest rewrites every
 * referenced uri as an absolute path inside the hidden m3u8/.<key> directory and queues that uri
 * in segmentsDeque. processSegmentsDeque then drains the queue: nested playlists are parsed and
 * written the same way, which queues more work, and media segments are copied as .ts files. Each
 * uri must be queued by writeManifest before the drain loop can reach it.
 */
package com.cyrelor.morris.media.player.download

import android.net.Uri

import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.util.UriUtil
import com.cyrelor.morris.media.player.core.VideoTypeDetector
import com.cyrelor.morris.media.player.utils.FileUtils
import com.cyrelor.morris.media.player.utils.PlayerLog

import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.util.Deque
import java.util.LinkedList

class HlsVideoFileWriter(
    uri: Uri
) : VideoFileWriter(uri) {
    private val tag = "HlsVideoFileWriter"
    /**
     * This is a FIFO work list: offer appends at the tail and pop takes from the head. Nested
     * playlists and segments are therefore handled in the order the manifests list them.
     */
    private val segmentsDeque: Deque<Uri> = LinkedList()

    private fun currentDownloadDir(): File {
        val hlsDir = File(FileUtils.downloadDir, kHlsDirName)
        // The leading dot hides the per-video directory. key() depends only on the root uri, so a
        // video always maps to the same directory, and mkdirs is harmless when the directory
        // already exists.
        val currentDownloadDir = File(hlsDir, ".${key()}")
        currentDownloadDir.mkdirs()
        return currentDownloadDir
    }

    private fun getSegmentPath(url: String): String {
        return getSegmentPath(Uri.parse(url))
    }

    private fun getSegmentPath(uri: Uri): String {
        // Playlist uris get .m3u8 and everything else gets .ts. The name is the key of the full
        // uri string, so a uri that appears twice maps to the same file.
        val fileExt = if (VideoTypeDetector.isHlsVideo(uri)) kExtManifest else kExtSegment
        return File(currentDownloadDir(), "${key(uri.toString())}$fileExt").absolutePath
    }

    private fun hlsDir() = File(FileUtils.downloadDir, kHlsDirName)

    private fun parsePlaylistFile(uri: Uri): HlsPlaylist {
        val dataSource = VideoCacheManager.newCacheDataSourceInstance()
        // Reads through VideoCacheManager's cache. `use` then closes the stream, and with it the
        // data source.
        dataSource.open(DataSpec(uri))
        // Closed also when parsing throws.
        return DataSourceInputStream(dataSource).use { inputStream ->
            HlsPlaylistParser().parse(uri, inputStream)
        }
    }

    private fun processSegmentsDeque() {
        while (!segmentsDeque.isEmpty()) {
            val uri = segmentsDeque.pop()
            if (VideoTypeDetector.isHlsVideo(uri)) {
                val playlist = parsePlaylistFile(uri)
                // The parser stores the parsed uri as baseUri, so this file name matches the path
                // that the parent manifest wrote for this uri.
                writeManifest(playlist, File(getSegmentPath(playlist.baseUri)))
            } else {
                writeSegment(uri)
            }
        }
    }

    /**
     * Writes the root manifest outside the hidden directory, then drains everything it queued. The
     * queue keeps growing during the drain as nested playlists are written.
     */
    private fun writeIndexManifest(playlist: HlsPlaylist) {
        hlsDir().mkdirs()
        writeManifest(playlist, File(hlsDir(), "${key()}$kExtManifest"))
        processSegmentsDeque()
    }

    /**
     * Creates or truncates the file and writes one entry per line.
     */
    private fun writeLines(list: List<String>, file: File) {
        val bufferedWriter = BufferedWriter(FileWriter(file))
        for (item in list) {
            bufferedWriter.write(item)
            bufferedWriter.newLine()
        }
        bufferedWriter.flush()
        bufferedWriter.close()
    }

    /**
     * Rebuilds the manifest from the parsed tags instead of copying the fetched text, starting
     * with #EXTM3U.
     */
    private fun writeManifest(playlist: HlsPlaylist, file: File) {
        val list = arrayListOf(kPlaylistHeader)
        when (playlist) {
            is HlsMultivariantPlaylist -> {
                // Tags and media playlist urls are paired by index, so any other tag count is
                // rejected. The exception reaches startWrite's cleanup.
                if (playlist.tags.size != playlist.mediaPlaylistUrls.size) {
                    throw UnsupportedOperationException("unsupported tags ${playlist.tags}")
                }
                playlist.tags.forEachIndexed { index, s ->
                    val uri = playlist.mediaPlaylistUrls[index]
                    segmentsDeque.offer(uri)
                    list.add(s)
                    list.add(getSegmentPath(uri))
                }
            }
            is HlsMediaPlaylist -> {
                // The nth #EXTINF tag is paired with segments[n], resolved against baseUri because
                // segment urls may be relative. For example, two #EXTINF tags produce local paths
                // for segments[0] and then segments[1], each right after its tag.
                var index = 0
                playlist.tags.forEach {
                    list.add(it)
                    if (it.contains("#EXTINF")) {
                        val url = UriUtil.resolve(playlist.baseUri, playlist.segments[index].url)
                        segmentsDeque.offer(Uri.parse(url))
                        list.add(getSegmentPath(url))
                        index++
                    }
                }
            }
        }
        writeLines(list, file)
    }

    private fun writeSegment(uri: Uri) {
        val dataSource = VideoCacheManager.newCacheDataSourceInstance()
        // The length reported by open caps how many bytes writeFile copies into the .ts file.
        val length = dataSource.open(DataSpec(uri))
        val path = getSegmentPath(uri)
        val fileOutputStream = FileOutputStream(path)
        val inputStream = DataSourceInputStream(dataSource)
        val bytesWritten = writeFile(inputStream, fileOutputStream, length)
        PlayerLog.d(tag, "write segment bytesWrite = $bytesWritten, path = $path")
        FileUtils.closeQuietly(inputStream)
        FileUtils.closeQuietly(fileOutputStream)
    }

    /**
     * Any failure deletes the hidden per-video directory and the index manifest that points into
     * it, and is logged, not rethrown.
     */
    override fun startWrite() {
        PlayerLog.i(tag, "write files start.")
        try {
            writeIndexManifest(parsePlaylistFile(uri))
            PlayerLog.i(tag, "write hls files success.")
        } catch (e: Exception) {
            // Only the directory deletion's result is logged; the result of this manifest delete
            // is ignored.
            File(hlsDir(), "${key()}$kExtManifest").delete()
            val deleted = FileUtils.deleteFile(currentDownloadDir())
            PlayerLog.i(tag, "write hls files failed, deleted = $deleted", e)
        }
    }

    private companion object {
        /**
         * hls下载目录名
         */
        private const val kHlsDirName = "m3u8"

        /**
         * manifest 文件扩展名
         */
        private const val kExtManifest = ".m3u8"

        /**
         * segment 文件扩展名
         */
        private const val kExtSegment = ".ts"

        /**
         * First line of every manifest that writeManifest produces.
         */
        private const val kPlaylistHeader = "#EXTM3U"
    }
}
