package com.cyrelor.morris.media.player

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import java.io.File

/**
 * The player module's hold on the application: its context, permission checks, its preferences
 * store, and how many times the app has been launched (counted in initApplication).
 */
object VideoContext {
    private const val kPrefs = "media_player"
    private const val kLaunchTimes = "app_launch_times"

    lateinit var context: Context
        private set

    private var launchTimes = 0
    private var dataStore: DataStore<Preferences>? = null

    fun initApplication(app: Application) {
        context = app.applicationContext
        val prefs = context.getSharedPreferences(kPrefs, Context.MODE_PRIVATE)
        launchTimes = prefs.getInt(kLaunchTimes, 0) + 1
        prefs.edit().putInt(kLaunchTimes, launchTimes).apply()
    }

    fun checkPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    @Synchronized
    fun getDataStore(ctx: Context): DataStore<Preferences> {
        return dataStore ?: PreferenceDataStoreFactory.create {
            File(ctx.filesDir, "datastore/$kPrefs.preferences_pb")
        }.also { dataStore = it }
    }

    fun getAppLaunchTimes(): Int = launchTimes
}
