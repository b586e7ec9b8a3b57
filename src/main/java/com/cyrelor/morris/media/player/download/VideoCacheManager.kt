/*
 * Owns the single SimpleCache and the DownloadManager that fills it. initVideoCache must run once
 * before anything else is used, because cache and downloadManager are lateinit. It first
 * initialises DataBaseProvider, which the cache index and the download index share. It then
 * configures the sink factory and creates the manager. downloadVideo hands new uris to
 * VideoDownloadService, and the file writers read finished content back through
 * newCacheDataSourceInstance.
 */
package com.cyrelor.morris.media.player.download

import android.content.Context
import android.net.Uri

import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.Requirements
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSink
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.cyrelor.morris.media.player.VideoContext
import com.cyrelor.morris.media.player.utils.PlayerLog

/**
 * 缓存管理类
 */
object VideoCacheManager {
    private const val kTag = "VideoCache"
    /**
     * 最大缓存数据量
     * 4 * 1024 * 1024 * 1024
     */
    private const val kMaxCacheBytes = 4294967296L

    /**
     * 最大缓存buffer
     */
    private const val kMaxBufferedSize = 500 * 1024

    /**
     * 单个缓存文件大小
     * 50 * 1024 * 1024
     */
    private const val kCacheFragmentFileSize = 52428800L

    /**
     * 默认下载最大并发数
     */
    private const val kParallelDownloads = 8

    /**
     * Only initVideoCache assigns this field. Reading videoCache earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var cache: Cache

    /**
     * 缓存文件生产工厂
     * @see CacheDataSink.Factory
     */
    @JvmStatic
    val cacheDataSinkFactory = CacheDataSink.Factory()

    /**
     * Each call to initVideoCache creates a new instance.
     */
    @JvmStatic
    lateinit var downloadManager: DownloadManager
        private set

    @JvmStatic
    val videoCache: Cache
        get() = cache

    /**
     * 创建DownLoadManager
     */
    private fun createDownloadManager(): DownloadManager {
        // Downloads fetch over DefaultHttpDataSource into videoCache, keep their state through
        // DataBaseProvider and run on DownloadExecutor.
        val downloadManager = DownloadManager(VideoContext.context, DataBaseProvider, videoCache, DefaultHttpDataSource.Factory(), DownloadExecutor)
        downloadManager.setMaxParallelDownloads(kParallelDownloads)
        // Downloads proceed only while a network connection is available.
        downloadManager.setRequirements(Requirements(Requirements.NETWORK))
        return downloadManager
    }

    /**
     * @return true 如果视频没有下载过
     */
    @JvmStatic
    fun downloadVideo(uri: Uri): Boolean {
        // The uri string is the download id. While a record exists in any state, including failed,
        // the uri is not queued again.
        val download = downloadManager.downloadIndex.getDownload(uri.toString())
        if (download == null) {
            PlayerLog.i(kTag, "start download for $uri")
            // The final true asks DownloadService to start in the foreground.
            DownloadService.sendAddDownload(VideoContext.context, VideoDownloadService::class.java, DownloadRequest.Builder(uri.toString(),
                uri).build(), true)
        } else {
            PlayerLog.i(kTag, "already download for $uri")
        }
        return download == null
    }
    @JvmStatic
    fun initVideoCache() {
        DataBaseProvider.initDataBaseProvider()
        // Lives in the app-private videoCache directory, which getDir creates when it is absent.
        cache = SimpleCache(VideoContext.context.getDir(kCacheDirName, Context.MODE_PRIVATE),
            LeastRecentlyUsedCacheEvictor(kMaxCacheBytes), DataBaseProvider
        )
        cacheDataSinkFactory.setCache(cache)
        cacheDataSinkFactory.setBufferSize(kMaxBufferedSize)
        cacheDataSinkFactory.setFragmentSize(kCacheFragmentFileSize)
        downloadManager = createDownloadManager()
    }

    @JvmStatic
    fun newCacheDataSourceInstance(): DataSource {
        // A new factory on each call gives every caller its own data source over the shared cache;
        // only the cache is configured.
        return CacheDataSource.Factory().setCache(cache).createDataSource()
    }

    private const val kCacheDirName = "videoCache"
}
