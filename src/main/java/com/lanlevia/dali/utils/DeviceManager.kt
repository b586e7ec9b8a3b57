/*
 * Holds the device identity in companion state shared by the whole process and syncs it with the
 * server through blocking OkHttp POSTs that carry JSON. startFetchDeviceInfo runs fetchDeviceInfo
 * on a new thread, which resolves the sid only after privacy consent and then queries the server.
 * A negative resp_code leads to registerDevice, and a successful registration starts another
 * fetch. Otherwise the returned Device becomes currentDevice and its sid replaces deviceSid.
 * sendSyncMsgAsync posts a UserSyncMsg on its own thread, and the blocking calls must stay off the
 * main thread.
 */
package com.lanlevia.dali.utils

import android.content.Context
import android.util.Log
import com.lanlevia.dali.bean.Device
import com.lanlevia.dali.bean.ResultBoolen
import com.lanlevia.dali.bean.ResultDevice
import com.lanlevia.dali.bean.UserSyncMsg
import com.lanlevia.utils.AppConfigHelper
import com.lanlevia.utils.LocalStorage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class DeviceManager(private var context: Context) {
    init {
        // Each construction overwrites newInstance, so the most recently created manager is the
        // one CrashHandler and other static callers use.
        newInstance = this
    }

    var label = ""

    companion object {
        var currentDevice: Device? = null
        var deviceSid: String = ""
        fun createManager(activity: Context): DeviceManager {
            return DeviceManager(activity)
        }

        /**
         * If the sid is blank and consent is missing, the query still goes out with an empty sid.
         * The body is built by string interpolation as {"data":{"sid":"..."}}.
         */
        fun fetchDeviceInfo(manager: DeviceManager) {
            // 如果是空则获取Sid
            if (deviceSid.isBlank()) {
                if (!LocalStorage.newInstance.getBoolean("isAllowPrivacy")) {
                    deviceSid = ""
                } else {
                    deviceSid = DeviceInfoUtils.getDeviceUuid(manager.context)
                }
            }

            val client = OkHttpClient()
            val mediaType = "application/json".toMediaTypeOrNull()
            val body = RequestBody.create(
                mediaType,
                "{\"data\":{\"sid\":\"$deviceSid\"}}"
            )
            val request: Request = Request.Builder()
                .url(AppConfigHelper.getServerBaseUrl() + "/skip/api/device/queryById")
                .post(body)
                .addHeader("content-type", "application/json")
                .build()

            try {
                val response: Response = client.newCall(request).execute()
                // A missing body, bad JSON or a network error all end in the catch below, which
                // logs the error and gives up without retrying.
                val json = response.body!!.string()
                val result = Gson()
                    .fromJson<ResultDevice>(json, object : TypeToken<ResultDevice>() {}.type)
                Log.e("获取设备信息", result.toString())
                // A null resp_code throws here and is caught below. A negative code leads to
                // registration, which on success starts a new fetch, so fetch and register repeat
                // until a query succeeds or a step fails.
                if (result.resp_code!! < 0) {
                    manager.registerDevice()
                } else {
                    Log.e("获取设备信息", result.datas.toString())
                    currentDevice = result.datas
                    currentDevice!!.run {
                        // A device with no name gets a default name, and the server's sid replaces
                        // whatever sid was computed locally.
                        if (name == null) {
                            currentDevice!!.name = "七"
                        }
                        deviceSid = currentDevice!!.sid
                        return
                    }

                }
            } catch (ex: Exception) {
                Log.e("获取设备信息", "失败", ex)
                return
            }

        }

        fun sendSyncMsg(manager: DeviceManager, userSyncMsg: UserSyncMsg) {
            manager.uploadSyncMsg(userSyncMsg)
        }

        /**
         * Reading this before any DeviceManager has been constructed throws
         * UninitializedPropertyAccessException.
         */
        lateinit var newInstance: DeviceManager
    }

    val activity: Context
        get() = context

    /**
     * Each call starts a new thread; repeated calls are not merged.
     */
    fun startFetchDeviceInfo() {
        val worker = Thread {
            fetchDeviceInfo(this)
        }
        worker.start()
    }

    fun sendSyncMsgAsync(userSyncMsg: UserSyncMsg) {
        val worker = Thread {
            sendSyncMsg(this, userSyncMsg)
        }
        worker.start()
    }

    fun registerDevice() {
        // The device's serial or Android id is read and sent only after the privacy consent.
        if (!LocalStorage.newInstance.getBoolean("isAllowPrivacy")) return
        // Because getDeviceUuid reads its cache file, this is normally the same sid used by
        // earlier queries.
        deviceSid = DeviceInfoUtils.getDeviceUuid(context)
        Log.d("注册设备UUID", deviceSid)

        val client = OkHttpClient()
        val mediaType = "application/json".toMediaTypeOrNull()
        val body = RequestBody.create(
            mediaType,
            "{\"data\":{\"sid\":\"$deviceSid\"}}"
        )
        val request = Request.Builder()
            .url(AppConfigHelper.getServerBaseUrl() + "/skip/api/device/create")
            .post(body)
            .addHeader("content-type", "application/json")
            .build()

        try {
            val response = client.newCall(request).execute()
            val json = response.body!!.string()

            val result = Gson()
                .fromJson<ResultBoolen>(json, object : TypeToken<ResultBoolen>() {}.type)
            Log.e("注册设备信息", result.toString())
            // A successful create triggers a fresh fetch on a new thread to load the stored
            // Device.
            if (result.resp_code!! >= 0) startFetchDeviceInfo()
        } catch (ex: Exception) {
            return
        }
    }

    /**
     * The body puts the message's toString() output straight after "data":, so the server receives
     * whatever that method returns. The result is only logged, with no retry.
     */
    fun uploadSyncMsg(userSyncMsg: UserSyncMsg) {
        val client = OkHttpClient()
        val mediaType = "application/json".toMediaTypeOrNull()
        val body = RequestBody.create(
            mediaType,
            "{\"data\": $userSyncMsg}"
        )
        val request = Request.Builder()
            .url(AppConfigHelper.getServerBaseUrl() + "/skip/api/userSyncMsg/create")
            .post(body)
            .addHeader("content-type", "application/json")
            .build()
        try {
            val response = client.newCall(request).execute()
            val json = response.body!!.string()

            val result = Gson()
                .fromJson<ResultBoolen>(json, object : TypeToken<ResultBoolen>() {}.type)
            Log.i("上传消息", result.toString())
        } catch (ex: Exception) {
            return
        }
    }

}
