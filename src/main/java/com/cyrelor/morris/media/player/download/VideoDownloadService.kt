/*
 * Runs VideoCacheManager's DownloadManager as a foreground service with a progress notification
 * and reacts to download state changes. When a download completes, VideoFileWriter.createWriter
 * exports the cached bytes to plain files on DownloadExecutor. The service registers itself as a
 * listener whenever DownloadService asks for the manager. It removes itself in onDestroy, so the
 * shared manager does not hold a destroyed service.
 */
package com.cyrelor.morris.media.player.download

import android.app.Notification

import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.PlatformScheduler
import com.google.android.exoplayer2.ui.DownloadNotificationHelper
import com.cyrelor.morris.media.player.R
import com.cyrelor.morris.media.player.utils.PlayerLog

class VideoDownloadService : DownloadService(
    kForegroundNotificationId,
    kNotificationUpdateInterval,
    kNotificationChannelId,
    R.string.download_service_name,
    R.string.download_service_description,
), DownloadManager.Listener {

    private val tag = "VideoDownloadService"

    /**
     * Adds this service as a listener on every call. The manager comes from VideoCacheManager, so
     * initVideoCache must already have run.
     */
    public override fun getDownloadManager(): DownloadManager {
        return VideoCacheManager.downloadManager.also {
            it.addListener(this)
        }
    }

    public override fun getForegroundNotification(
        downloads: List<Download>,
        notMetRequirements: Int
    ): Notification {
        // Uses the same channel id that was passed to the superclass constructor.
        return DownloadNotificationHelper(this, kNotificationChannelId).buildProgressNotification(
            this,
            R.mipmap.ic_launcher, null, getString(R.string.download_notification_message), downloads, notMetRequirements
        )
    }

    override fun onDownloadChanged(
        downloadManager: DownloadManager,
        download: Download,
        e: Exception?
    ) {
        when (download.state) {
            Download.STATE_DOWNLOADING -> PlayerLog.i(
                tag,
                "on download update, size = ${download.bytesDownloaded}"
            )
            Download.STATE_COMPLETED -> {
                PlayerLog.i(tag, "on download complete, size = ${download.bytesDownloaded}")
                // The export runs on the pool instead of the callback thread. The writer reads the
                // finished uri back from the cache.
                DownloadExecutor.execute { VideoFileWriter.createWriter(download.request.uri).startWrite() }
            }

            else -> PlayerLog.i(tag, "on download state change, current = ${download.state}")
        }
    }

    override fun onDestroy() {
        // The manager outlives this service: a later service adds itself anew.
        VideoCacheManager.downloadManager.removeListener(this)
        super.onDestroy()
    }

    public override fun getScheduler(): PlatformScheduler {
        // Lets the platform job scheduler restart downloads under kJobId once the network
        // requirement is met again.
        return PlatformScheduler(this, kJobId)
    }

    companion object {
        private const val kForegroundNotificationId = 1
        private const val kNotificationChannelId = "MediaPlayerDownloadService"
        private const val kJobId = 1
        /**
         * Milliseconds between foreground notification refreshes.
         */
        private const val kNotificationUpdateInterval = 500L
    }
}
