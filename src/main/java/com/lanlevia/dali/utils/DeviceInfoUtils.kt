/*
 * Reads the app's version code in a way that works across API levels, and builds a device
 * identifier string. The identifier is cached in the app's private files directory, so every later
 * call returns the first value computed.
 */
package com.lanlevia.dali.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import java.io.File

abstract class DeviceInfoUtils {
    companion object {
        /**
         * Returned when reading the version code throws, so callers always get a number.
         */
        var defaultVersionCode = 50
        fun getVersionCode(packageManager: PackageManager, packageName: String): Int {
            // API 33 and newer needs the PackageInfoFlags overload; older levels take plain int
            // flags, and 0 requests no extra data.
            val packageInfo = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                    packageManager.getPackageInfo(
                        packageName,
                        PackageManager.PackageInfoFlags.of(0L)
                    )
                else ->
                    packageManager.getPackageInfo(
                        packageName,
                        0
                    )
            }
            return try {
                when {
                    // From API 28 the long code is cut down to Int; older levels use the
                    // deprecated int field.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ->
                        packageInfo.longVersionCode.toInt()
                    else ->
                        packageInfo.versionCode
                }
            } catch (e: Exception) {
                e.printStackTrace()
                defaultVersionCode
            }
        }

        /**
         * Builds BRAND_MODEL_DEVICE_HOST_ID_serial, with each part joined by an underscore. Once
         * the "uuid" file exists, its text is returned unchanged, even if the build values later
         * differ.
         */
        fun getDeviceUuid(activity: Context): String {
            val cacheFile = File(activity.filesDir, "./uuid")
            // 先检查缓存文件, 有就直接读取
            if (cacheFile.exists()) {
                val uuid = cacheFile.readText()
                Log.i("机型信息-cache", uuid)
                return uuid
            }
            // 否则 生成机型信息
            val uuid = with(StringBuilder().apply {
                append(
                    Build.BRAND + "_" +
                            Build.MODEL + "_" +
                            Build.DEVICE + "_" +
                            Build.HOST + "_" +
                            Build.ID
                )
            }) {
                try {
                    // When reading the serial throws, as getSerial does with a SecurityException
                    // if the needed permission is missing, the catch appends ANDROID_ID instead.
                    append("_" + (if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) Build.SERIAL else Build.getSerial()))
                } catch (e: Exception) {
                    append(
                        "_" + Settings.Secure.getString(
                            activity.contentResolver,
                            Settings.Secure.ANDROID_ID
                        )
                    )
                }
                toString()
            }
            // 并将机型信息记录到缓存文件
            File(activity.filesDir, "./uuid").writeText(uuid)
            Log.i("机型信息", uuid)
            return uuid
        }
    }

}
