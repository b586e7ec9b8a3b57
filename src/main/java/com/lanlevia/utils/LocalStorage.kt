/*
 * Keeps string key-value pairs in memory and mirrors them to a JSON file in the app's files
 * directory. The constructor loads the file once. Every putString, including via incrementInt,
 * rewrites the whole file, while reads touch only the map.
 */
package com.lanlevia.utils

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import java.io.File
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class LocalStorage private constructor(context: Context) {

    /**
     * The constructor is private, so instances come only from the factory lambda given to
     * SingletonHolder, which casts its argument to Context.
     */
    companion object : SingletonHolder<LocalStorage>({ LocalStorage(it as Context) }) {
        lateinit var newInstance: LocalStorage
    }

    private var filePath: String = ""
    internal var storage: ConcurrentHashMap<String, String>

    init {
        newInstance = this
        val file = File(context.filesDir, "localStorage.txt")
        filePath = file.path
        if (!file.exists()) {
            file.createNewFile()
        }
        val content = File(filePath).readText()
        // An empty file, as just created, yields an empty map.
        storage = if (content.isEmpty()) {
            ConcurrentHashMap()
        } else {
            Gson().fromJson(content, ConcurrentHashMap::class.java) as ConcurrentHashMap<String, String>
        }
    }

    fun getString(key: String): String? {
        Log.i("读取存储", "$key:${storage[key]}")
        return storage[key]
    }

    fun getBoolean(key: String): Boolean {
        // Case-insensitive: "TRUE" gives true; a missing key or other text gives false.
        val s = storage[key]?.lowercase(Locale.ROOT)
        if (s == "true") {
            return true
        }
        return false
    }

    fun getLong(key: String): Long {
        // A missing key gives 0; non-numeric text throws NumberFormatException.
        return storage[key]?.toLong() ?: 0
    }

    fun incrementInt(key: String): Int {
        // An absent key counts from 0, so the first call stores and returns 1; "4" becomes 5.
        val value = (storage[key]?.toInt() ?: 0) + 1
        putString(key, value.toString())
        return value
    }

    fun putString(key: String, value: String) {
        storage[key] = value
        saveToFile()
    }

    /**
     * Synchronized, so concurrent puts write the file one at a time.
     */
    @Synchronized
    private fun saveToFile() {
        val json = Gson().toJson(storage)
        // Written beside the file and renamed over it, so an interrupted write leaves the old file.
        val tmp = File("$filePath.tmp")
        tmp.writeText(json!!)
        tmp.renameTo(File(filePath))
    }
}
