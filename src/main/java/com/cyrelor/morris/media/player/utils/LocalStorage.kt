/*
 * Keeps a string-to-string map in memory, loaded once from the JSON file video.cache in the app's
 * files directory and rewritten in full after each set.
 */
package com.cyrelor.morris.media.player.utils

import android.annotation.SuppressLint
import android.app.Activity

import com.google.gson.Gson

import java.io.File
import java.util.concurrent.ConcurrentHashMap

class LocalStorage(activity: Activity) {
    lateinit var activity: Activity
    var path: String = ""
    private var storageMap: ConcurrentHashMap<String, String>

    companion object {
        @SuppressLint("StaticFieldLeak")
        var newInstance: LocalStorage? = null

        fun newInstance(activity: Activity) {
            // The constructor registers itself as the shared instance.
            if (newInstance == null) {
                LocalStorage(activity)
            }
        }
    }

    init {
        // Assigned before the file is read, so the companion holds this instance even if loading
        // then throws.
        newInstance = this
        this.activity = activity
        val f = File(activity.filesDir, "video.cache")
        path = f.path;
        if (!f.exists()) {
            f.createNewFile()
        }

        var content = File(path).readText()
        // A freshly created file is empty, so a first run starts with an empty map instead of
        // parsing.
        storageMap = if (content.isEmpty()) {
            ConcurrentHashMap<String, String>()
        } else {
            Gson().fromJson(content, ConcurrentHashMap::class.java) as ConcurrentHashMap<String, String>
        }
    }

    fun localStorageGet(key: String): String? {
        return storageMap[key]
    }

    fun localStorageGetLong(key: String): Long {
        var v = storageMap[key]
        // A missing key yields 0, but a stored non-numeric value makes toLong throw
        // NumberFormatException.
        return v?.toLong() ?: 0
    }

    fun localStorageSet(key: String, value: String) {
        storageMap[key] = value
        // Each set writes the whole map to disk, so its cost grows with the map's size.
        save()
    }


    fun save() {
        val json = Gson().toJson(storageMap)
        var f = File(path)
        f.writeText(json)
    }
}
