/*
 * Builds an unprepared ExoPlayer for a Uri, choosing a local or online setup through
 * VideoTypeDetector.isLocalFile. Both setups use the same buffer settings. The online setup reads
 * every byte through a CacheDataSource over VideoCacheManager's cache, sends HTTP requests with a
 * fixed browser user agent, and gives the player an explicit HLS or progressive MediaSource. The
 * local setup only sets a MediaItem, and the caller must prepare either player.
 */
package com.cyrelor.morris.media.player.core

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.cyrelor.morris.media.player.download.VideoCacheManager

object PlayerFactory {

    private const val userAgent =
        "Mozilla/5.0 (Windows NT 6.2; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.90 Safari/537.36"

    private fun createLocalPlayer(ctx: Context, src: Uri): ExoPlayer {
        // Keeps at least 50 s buffered with no practical upper cap, starts playback once 2.5 s are
        // buffered, and resumes after a rebuffer once 5 s are buffered.
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(50_000, Int.MAX_VALUE, 2500, 5000)
            .build()
        val player = ExoPlayer.Builder(ctx)
            .setLoadControl(loadControl)
            .build()
        // hand the media item to the player
        player.setMediaItem(MediaItem.fromUri(src))
        return player
    }

    private fun createOnlinePlayer(ctx: Context, src: Uri): ExoPlayer {
        // Fetches data over HTTP when it is not cached, and the sink factory below writes what is
        // fetched into the same cache so later reads can hit it.
        val httpDataSourceFactory = DefaultHttpDataSource.Factory()
            .setUserAgent(userAgent)

        // cache-backed data source reading through the HTTP factory
        val cacheFactory = CacheDataSource.Factory()
            .setCache(VideoCacheManager.videoCache)
            .setUpstreamDataSourceFactory(httpDataSourceFactory)
            .setCacheWriteDataSinkFactory(VideoCacheManager.cacheDataSinkFactory)

        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(50_000, Int.MAX_VALUE, 2500, 5000)
            .build()
        val player = ExoPlayer.Builder(ctx)
            .setMediaSourceFactory(DefaultMediaSourceFactory(ctx).apply {
                setDataSourceFactory(cacheFactory)
            })
            .setLoadControl(loadControl)
            .build()

        val media = MediaItem.fromUri(src)
        // The source is built as HLS when ExoPlayer infers HLS from the Uri, or when the path
        // contains m3u8 anywhere after its first character; anything else is progressive.
        val source = when  {
            VideoTypeDetector.isHlsVideo(src) -> HlsMediaSource.Factory(cacheFactory).createMediaSource(media)
            src.path!!.indexOf("m3u8") > 0 -> HlsMediaSource.Factory(cacheFactory).createMediaSource(media)
            else -> ProgressiveMediaSource.Factory(cacheFactory).createMediaSource(media)
        }


        // hand the media source to the player
        player.setMediaSource(source)

        return player
    }

    fun createPlayerFromSrc(context: Context, src: Uri): ExoPlayer {
        return if (VideoTypeDetector.isLocalFile(src)) createLocalPlayer(
            context,
            src
        ) else createOnlinePlayer(context, src)
    }
}
