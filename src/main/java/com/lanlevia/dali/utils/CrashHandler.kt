/*
 * Installs itself as the process-wide default uncaught-exception handler when it is built, so
 * calling getOrCreate once is what turns crash reporting on. On a crash it turns the throwable's
 * frames and the device and app details into text and wraps them in a UserSyncMsg. It hands that
 * message to DeviceManager, which sends it on its own thread, then exits the process from another
 * thread after a two-second pause. A crash must come after a DeviceManager has been constructed,
 * because reportCrash reads the lateinit DeviceManager.newInstance.
 */
package com.lanlevia.dali.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import com.lanlevia.dali.bean.UserSyncMsg
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import kotlin.system.exitProcess

class CrashHandler private constructor(private val context: Context) : Thread.UncaughtExceptionHandler {
    /**
     * A LinkedHashMap keeps insertion order, so rows print in the order collectDeviceInfo writes
     * them; the keys are fixed, so each collection overwrites earlier values instead of adding
     * rows.
     */
    private val deviceInfo: MutableMap<String, String> = LinkedHashMap()

    init {
        // Any default handler installed before this one is replaced, not chained.
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    /**
     * Refreshes the map first, then renders one "key: value" line per entry, each ending in a
     * newline.
     */
    fun buildDeviceInfo(): StringBuffer {
        val deviceInfoBuffer = StringBuffer()
        collectDeviceInfo(context)
        for ((key, value) in deviceInfo) {
            deviceInfoBuffer.append("$key: $value\n")
        }
        return deviceInfoBuffer
    }
    /**
     * The trim drops the newline just appended, along with any trailing whitespace in tipString,
     * so "x" yields the label followed by "x".
     */
    fun formatExceptionMsg(tipString: String): String {
        return ("异常信息: " + tipString + "\n").trim()
    }

    /**
     * Only the top throwable's own frames are listed, numbered from 1; causes are not walked. The
     * trim removes the leading newline and the blank lines after the last frame, and an empty
     * stack trace leaves just the class and message header.
     */
    fun buildStackTrace(e: Throwable): String {
        val stackTraceBuffer = StringBuffer()
        stackTraceBuffer.append("\n")
        stackTraceBuffer.append("异常类: ${e.javaClass}\n")
        stackTraceBuffer.append("异常信息: ${e.message}\n\n")
        for (i in e.stackTrace.indices) {
            stackTraceBuffer.append("****堆栈追踪 ${i + 1}\n")
            stackTraceBuffer.append("类名: ${e.stackTrace[i].className}\n")
            stackTraceBuffer.append("方法: ${e.stackTrace[i].methodName}\n")
            stackTraceBuffer.append("文件: ${e.stackTrace[i].fileName}\n")
            stackTraceBuffer.append("行数: ${e.stackTrace[i].lineNumber}\n\n")
        }
        return stackTraceBuffer.toString().trim()
    }
    private fun exitApp() {
        // The two-second sleep gives the upload thread started by reportCrash a window to send
        // before exitProcess(0) ends the process.
        Thread.sleep(1000 * 2)
        exitProcess(0)
    }
    fun reportCrash(e: Throwable) {
        e.printStackTrace()
        val stackTrace = buildStackTrace(e)
        // 发送到服务器
        val now = Date()
        // uid is an empty string when the device sid was never resolved, for example before
        // privacy consent, and time keeps a trailing newline.
        val userSyncMsg = UserSyncMsg().apply {
            uid = DeviceManager.deviceSid
            tag = "3"
            sender = buildDeviceInfo().toString()
            msg = stackTrace
            time = "${dateFormat.format(now)}\n"
        }
        DeviceManager.newInstance.sendSyncMsgAsync(userSyncMsg)
    }
    fun collectDeviceInfo(context: Context) {
        deviceInfo["设备型号"] = Build.MODEL
        deviceInfo["设备品牌"] = Build.BRAND
        deviceInfo["硬件名称"] = Build.HARDWARE
        deviceInfo["硬件制造商"] = Build.MANUFACTURER
        deviceInfo["系统版本"] = Build.VERSION.RELEASE
        deviceInfo["系统版本号"] = Build.VERSION.SDK_INT.toString()
        val packageManager = context.packageManager
        // versionName may be null and is then stored as an empty string; getLongVersionCode merges
        // the major and minor version codes into one long.
        val packageInfo = packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
        if (packageInfo != null) {
            val versionName = packageInfo.versionName
            deviceInfo["应用版本"] = versionName ?: ""
            val versionCode = PackageInfoCompat.getLongVersionCode(packageInfo)
            deviceInfo["应用版本号"] = versionCode.toString()
        }
    }

    companion object {
        private var instance: CrashHandler? = null
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        /**
         * Only the first call constructs and registers a handler; later calls return that same
         * instance and ignore their context.
         */
        fun getOrCreate(context: Context): CrashHandler? {
            if (instance == null) {
                synchronized(CrashHandler::class) {
                    instance = CrashHandler(context)
                }
            }
            return instance
        }
    }
    /**
     * Reporting runs on the crashing thread, and exiting runs on a new thread, so this method
     * returns at once. Any exception thrown while starting that thread is swallowed.
     */
    override fun uncaughtException(thread: Thread, e: Throwable) {
        reportCrash(e)
        try {
            Thread {
                exitApp()
            }.start()
        } catch (_: Exception) { }
    }

}
