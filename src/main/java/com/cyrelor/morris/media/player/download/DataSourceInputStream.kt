/*
 * Adapts an already opened ExoPlayer DataSource to java.io.InputStream so that playlist parsing
 * and file copies can read it. Closing the stream also closes the source, quietly.
 */
package com.cyrelor.morris.media.player.download

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.DataSource
import com.cyrelor.morris.media.player.utils.FileUtils

import java.io.InputStream

/**
 * 实现一个Stream包装，输入数据源为[DataSource]
 * @param dataSource 接收一个[DataSource]
 * @see DataSource
 */
class DataSourceInputStream(
    private val dataSource: DataSource
) : InputStream() {
    override fun close() {
        super.close()
        FileUtils.closeQuietly { dataSource.close() }
    }

    /**
     * Masking with 0xFF makes the byte 0xFF return 255 instead of -1, which callers would take as
     * end of stream.
     */
    override fun read(): Int {
        val buffer = ByteArray(1)
        val bytesRead = dataSource.read(buffer, 0, 1)
        if (bytesRead == C.RESULT_END_OF_INPUT) {
            return -1
        }
        return buffer[0].toInt() and 0xFF
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        // The source's result passes straight through, so C.RESULT_END_OF_INPUT (-1) doubles as
        // InputStream's end marker.
        return dataSource.read(b, off, len)
    }
}
