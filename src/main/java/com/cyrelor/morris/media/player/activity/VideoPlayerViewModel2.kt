/*
 * Wires a video activity to a player controller that plays a URL, resumes from a saved position
 * and reports playback progress. The caller must call init with the activity and the two views
 * before playOrFinish, and playOrFinish before anything that touches the controller. playOrFinish
 * takes the URL from the intent or the shared pendingUrl, starts playback and seeks to the
 * position stored under that URL. It also registers this object as the controller's state
 * callback. Each playing tick then updates the shared currentPosition and, on every tenth whole
 * second, posts message 1 to the shared handler, whose owner can call putTime to store the
 * position.
 */
package com.cyrelor.morris.media.player.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.util.Log
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModel
import com.lanlevia.utils.LocalStorage
import com.cyrelor.morris.media.player.core.MediaPlayerController
import com.cyrelor.morris.media.player.core.MediaPlayerControllerView
import com.cyrelor.morris.media.player.core.MediaPlayerVideoView
import com.cyrelor.morris.media.player.utils.PlayerLog
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Acts as the controller's state callback so playback ticks, back presses and picture-in-picture
 * requests reach this object.
 */
class VideoPlayerViewModel2 : ViewModel(), MediaPlayerController.VideoStateCallBack {
    lateinit var activity: Activity
    lateinit var videoView: MediaPlayerVideoView
    lateinit var playerControllerView: MediaPlayerControllerView
    private val kTag = "VideoPlayerViewModel2"
    /**
     * Assigned only in playOrFinish; any earlier read throws UninitializedPropertyAccessException.
     */
    private lateinit var mediaPlayerController: MediaPlayerController

    /**
     * Holds the scheme-completed address after playOrFinish, and is also the LocalStorage key for
     * the resume position.
     */
    var url: String? = null
    /**
     * True only while the latest tick fell on a whole second divisible by 10.
     */
    var isPutTime = false

    /**
     * These fields are shared by every instance, so a second player overwrites the first one's
     * position and handler.
     */
    companion object {
        var pendingUrl: String? = null
        var pendingName: String? = null
        var currentPosition: Long = 0
        /**
         * Never assigned in this class; while it is null, the 10-second signal is dropped.
         */
        var mHandler: Handler? = null
    }


    /**
     * Stores the references that hideSystemUI, onBackPressed and playOrFinish read later.
     */
    fun init(activity: Activity, videoView: MediaPlayerVideoView, playerControllerView: MediaPlayerControllerView) {
        this.activity = activity
        this.videoView = videoView
        this.playerControllerView = playerControllerView

    }

    override fun onBackPressed() {
        // Accessing the lateinit controller here throws outside the try when it was never set
        if (mediaPlayerController != null) {
            try {
                mediaPlayerController.release()
            } catch (e: java.lang.Exception) {

            }
        }
        // pendingUrl lives in the companion, so it is shared by every instance. While it is set, a back
        // press still releases the player but leaves the activity open.
        if (pendingUrl != null) return
        if (activity != null) {
            activity.finish()
        }
    }

    /**
     * Always returns false, refusing picture-in-picture.
     */
    override fun enterPictureInPictureMode(): Boolean {
        return false
    }

    /**
     * Draws content behind the system bars and hides them; a swipe brings them back only for a
     * moment.
     */
    fun hideSystemUI() {
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        val windowInsetsController = WindowInsetsControllerCompat(activity.window, activity.window.decorView)
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        mediaPlayerController.onPictureInPictureModeChanged(isInPictureInPictureMode)
    }

    override fun onStateChange(state: Int, mediaPlayer: MediaPlayerVideoView) {

        if (MediaPlayerController.STATE_PLAYING_TICK == state) {
            currentPosition = mediaPlayer.currentPosition
            // Worked example: a position of 125400 ms becomes 125 s, logged as "2:5" with no zero
            // padding; 125 % 10 is 5, so nothing is posted.
            val time = currentPosition / 1000
            Log.i("播放时间", "${time / 60}:${time % 60}")
            // At 130000 ms, time is 130 and the remainder is 0, so message 1 is posted; every tick
            // within that second posts again.
            if ((time % 10).toInt() == 0) {
                isPutTime = true
                Log.i("提交播放", "提交播放${time}")
                mHandler?.sendEmptyMessage(1)
            } else {
                isPutTime = false
            }

        }

    }


    /**
     * Builds a new controller on each call, so the views passed to init must already be set.
     */
    fun playOrFinish(activity: Activity, intent: Intent) {
        mediaPlayerController = MediaPlayerController(activity, videoView, playerControllerView)
        mediaPlayerController.setCallBack(this)
        // The previous video's position is not this one's.
        currentPosition = 0
        // The intent's "url" extra takes priority over the shared pendingUrl.
        url = intent.getStringExtra("url")
        if (url == null) {
            url = pendingUrl
        }
        val name = intent.getStringExtra("name")
        if (url != null) {
            // Only an address without a scheme gets https://.
            if (!url!!.contains("://")) {
                url = "https://" + url
            }
            val uri = Uri.parse(url)
            mediaPlayerController.preparedAndStart(uri)
            // Reads the resume position after the scheme is added, so the key matches the one
            // putTime writes.
            val time = LocalStorage.newInstance.getLong(url!!)
            // The seek is issued right after preparedAndStart, so playback resumes at the stored
            // position.
            mediaPlayerController.seekTo(time)
            if (name != null) {
                mediaPlayerController.setTitle(name)
            }
            mediaPlayerController.setDownloadEnable(false)


        } else {
            PlayerLog.e(kTag, "unable to start play activity, url is null")
            // Here pendingUrl is also null, so onBackPressed finishes the activity.
            onBackPressed()
        }
    }

    /**
     * 记录上次播放时间
     */
    fun putTime() {

        // Saves only positive positions, keyed by the current url, so a zero position never
        // overwrites an earlier one.
        if (url != null && currentPosition > 0) {
            LocalStorage.newInstance.putString(url!!, currentPosition.toString())
        }


        val client = OkHttpClient()
        val mediaType = "application/json".toMediaTypeOrNull()
        val body = RequestBody.create(mediaType, "{\"contentid\":\"\",\"fid\":\"\",\"type\":\"\",\"duration\":\"\"}")
        val request = Request.Builder()
            .url("http://api/userVisitHistory/create?uid=")
            .post(body)
            .addHeader("x-access-token", "{{token}}")
            .addHeader("content-type", "application/json")
            .build()
    }
}
