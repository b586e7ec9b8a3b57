/*
 * Keeps string key-value pairs for an Activity in a ConcurrentHashMap taken from
 * com.lanlevia.utils.LocalStorage.getOrCreate. Each set writes the whole map as JSON to
 * localStorage.txt in the activity's files directory. Each construction also stores itself in the
 * companion's newInstance.
 */
package com.lanlevia.dali.utils

import android.app.Activity
import android.util.Log

import com.google.gson.Gson

import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * @Description: 本地存储
 */
class LocalStorage(activity: Activity) {

    lateinit var activity: Activity // Activity对象
    var path: String = ""//本地存储路径
    var storageMap: ConcurrentHashMap<String, String> //本地存储map对象

    init {
        path = ""
        // Every construction overwrites newInstance, so readers of it get the most recently built
        // instance.
        newInstance = this
        this.activity = activity
        // 创建或打开存储文件，并读取其中已保存的内容
        val file: File = File(activity.filesDir, "localStorage.txt")
        // Only the path is kept here; save() later writes to it.
        path = file.path

        // The app's one store (com.lanlevia.utils.LocalStorage) holds the map of this file, so keys
        // written through either class stay.
        storageMap = com.lanlevia.utils.LocalStorage.getOrCreate(activity).storage
    }

    /**
     * 根据Key获取
     */
    fun localStorageGet(key: String): String? {
        Log.i("存储","$key:${storageMap[key]}")
        return storageMap[key]
    }

    /**
     * 根据Key获取
     */
    fun localStorageGetBoolean(key: String): Boolean {
        // A missing key gives false; otherwise the match ignores case, so "TRUE" gives true and
        // "yes" gives false.
        val get: String = storageMap[key] ?: return false
        if (get.lowercase() == "true") {
            return true
        }
        return false
    }

    /**
     * set值（存入）
     */
    fun localStorageSet(key: String, value: String){
        storageMap[key] = value
        // Every set rewrites the entire file, so its cost grows with the size of the map.
        save()
    }

    /**
     * 持久化文件
     */
    fun save() {
        val json = Gson().toJson(storageMap)
        val localStorage = File(path)
        // writeText replaces any earlier content, and I/O errors propagate to the caller of save
        // or localStorageSet.
        localStorage.writeText(json)
    }

    companion object {
        /**
         * Reading this before any LocalStorage is constructed throws
         * UninitializedPropertyAccessException; the function of the same name builds a new
         * instance on every call.
         */
        lateinit var newInstance: LocalStorage
        fun newInstance(activity: Activity): LocalStorage {
            return LocalStorage(activity)
        }
    }
}
