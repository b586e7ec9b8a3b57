/*
 * Sends all app logging to android.util.Log under the single tag MediaPlayer. Each message is
 * prefixed with the caller's tag in brackets and followed by the throwable's stack trace. Debug
 * builds keep DEBUG and above; release builds keep INFO and above.
 */
package com.cyrelor.morris.media.player.utils

import android.util.Log
import com.lanlevia.dali.BuildConfig

object PlayerLog {
    private const val TAG = "MediaPlayer"

    private val logLevel = if (BuildConfig.DEBUG) Level.DEBUG else Level.INFO

    private fun getStackTraceString(t: Throwable?): String {
        return (if (t != null) Log.getStackTraceString(t) else null) ?: ""
    }

    /**
     * Debug builds rethrow tr so the failure surfaces immediately; release builds only log it at
     * ERROR level.
     */
    @JvmStatic
    fun throwOrLog(tag: String, msg: String, tr: Throwable) {
        if (BuildConfig.DEBUG) {
            throw tr
        } else {
            e(tag, msg, tr)
        }
    }

    @JvmStatic
    fun v(tag: String, msg: String, t: Throwable? = null) {
        log(Level.VERBOSE, "[$tag] $msg ${getStackTraceString(t)}")
    }

    @JvmStatic
    fun d(tag: String, msg: String, t: Throwable? = null) {
        log(Level.DEBUG, "[$tag] $msg ${getStackTraceString(t)}")
    }

    @JvmStatic
    fun i(tag: String, msg: String, t: Throwable? = null) {
        log(Level.INFO, "[$tag] $msg ${getStackTraceString(t)}")
    }

    @JvmStatic
    fun w(tag: String, msg: String, t: Throwable? = null) {
        log(Level.WARN, "[$tag] $msg ${getStackTraceString(t)}")
    }

    @JvmStatic
    fun e(tag: String, msg: String, t: Throwable? = null) {
        log(Level.ERROR, "[$tag] $msg ${getStackTraceString(t)}")
    }

    private fun log(level: Level, msg: String) {
        // Level values are Log's own priorities, rising from VERBOSE to ERROR, so VERBOSE is never
        // emitted because the minimum is DEBUG or INFO.
        if (level.level < logLevel.level) {
            return
        }
        when (level) {
            Level.VERBOSE -> Log.v(TAG, msg)
            Level.DEBUG -> Log.d(TAG, msg)
            Level.INFO -> Log.i(TAG, msg)
            Level.WARN -> Log.w(TAG, msg)
            Level.ERROR -> Log.e(TAG, msg)
        }
    }


    enum class Level(val level: Int) {
        VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG),
        INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR),

    }

}
