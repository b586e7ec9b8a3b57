/*
 * Formats values for display: playback durations as clock text, strings as MD5 hex digests and
 * byte counts as sizes.
 */
package com.cyrelor.morris.media.player.utils

import java.math.BigInteger
import java.security.MessageDigest
import java.util.Formatter
import java.util.Locale
import kotlin.math.roundToInt

object StringUtils {
    private const val SIZE_BYTE = "%dB"
    private const val SIZE_KB = "%.1fKB"
    private const val SIZE_MB = "%.1fMB"
    private const val SIZE_GB = "%.1fGB"

    private const val BYTES_PER_KB = 1024.0f
    private const val BYTES_PER_MB = BYTES_PER_KB * BYTES_PER_KB
    private const val BYTES_PER_GB = BYTES_PER_MB * BYTES_PER_KB

    /**
     * Takes milliseconds and truncates to whole seconds. 3,725,000 gives 01:02:05, while anything
     * under an hour, such as 65,000, omits the hour and gives 01:05.
     */
    @JvmStatic
    fun durationToTime(duration: Long): String {
        var formatBuilder = StringBuilder()
        var formatter = Formatter(formatBuilder, Locale.getDefault())
        val totalSeconds = duration / 1000
        val seconds = totalSeconds % 60
        val minutes = (totalSeconds / 60) % 60
        val hours = totalSeconds / 3600
        formatBuilder.setLength(0)
        return if (hours <= 0) {
            formatter.format("%02d:%02d", minutes, seconds).toString()
        } else {
            formatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString()
        }

    }

    @JvmStatic
    fun md5(input: String): String {
        // The digest is read as a positive number, and padStart restores leading zeros that
        // toString(16) drops, so the result is always 32 hex digits.
        return BigInteger(1, MessageDigest.getInstance("MD5").digest(input.toByteArray())).toString(16).padStart(32, '0')
    }


    /**
     * Uses 1024-based steps and the default locale's number format; 1536 gives 1.5KB and a
     * negative size gives an empty string.
     */
    fun getSizeString(bytes: Float): String {
        return when {
            bytes < 0 -> ""
            bytes < BYTES_PER_KB -> String.format(SIZE_BYTE, bytes.roundToInt())
            bytes < BYTES_PER_MB -> String.format(SIZE_KB, bytes / BYTES_PER_KB)
            bytes < BYTES_PER_GB -> String.format(SIZE_MB, bytes / BYTES_PER_MB)
            else -> String.format(SIZE_GB, bytes / BYTES_PER_GB)
        }
    }
}
