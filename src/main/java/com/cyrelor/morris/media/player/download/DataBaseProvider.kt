/*
 * Forwards ExoPlayer's database requests to a standalone SQLite provider wrapped in
 * DefaultDatabaseProvider. initDataBaseProvider must run before either getter, because the
 * lateinit field throws until then.
 */
package com.cyrelor.morris.media.player.download

import android.database.sqlite.SQLiteDatabase

import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.database.DefaultDatabaseProvider
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.cyrelor.morris.media.player.VideoContext

object DataBaseProvider : DatabaseProvider {
    private lateinit var provider: DatabaseProvider

    override fun getReadableDatabase(): SQLiteDatabase {
        return provider.readableDatabase
    }

    override fun getWritableDatabase(): SQLiteDatabase {
        return provider.writableDatabase
    }

    /**
     * VideoCacheManager.initVideoCache calls this before it builds the cache and the download
     * manager.
     */
    fun initDataBaseProvider() {
        provider = DefaultDatabaseProvider(StandaloneDatabaseProvider(VideoContext.context))
    }
}
