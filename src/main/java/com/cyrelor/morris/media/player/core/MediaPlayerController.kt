package com.cyrelor.morris.media.player.core

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.google.android.exoplayer2.Player
import com.cyrelor.morris.media.player.R
import com.cyrelor.morris.media.player.download.VideoCacheManager

/**
 * Drives one playback: the video view's player, the control panel's buttons and timeline, the
 * gestures (PlayerGestureDetector) and picture-in-picture (PictureInPictureReceiver).
 */
class MediaPlayerController(
    private val activity: Activity,
    private val videoView: MediaPlayerVideoView,
    private val controllerView: MediaPlayerControllerView
) : View.OnClickListener, Player.Listener {

    /** What the screen that plays does for the controller. State 1 is the playing tick. */
    interface VideoStateCallBack {
        fun onBackPressed()
        fun enterPictureInPictureMode(): Boolean
        fun onStateChange(state: Int, mediaPlayer: MediaPlayerVideoView)
    }

    companion object {
        const val STATE_PLAYING_TICK = 1
        private const val kTickInterval = 500L
    }

    private var callBack: VideoStateCallBack? = null
    private val pictureInPictureReceiver = PictureInPictureReceiver(activity, videoView)
    private val handler = Handler(Looper.getMainLooper())
    private var speed = PlaybackSpeed.NORMAL

    var locked = false
        private set

    var isTipsVisible = false
        set(value) {
            field = value
            controllerView.setTipsVisible(value)
        }

    var isControlPanelVisible: Boolean
        get() = controllerView.isControlPanelVisible()
        set(value) = controllerView.setChildrenVisible(value)

    private val tick = object : Runnable {
        override fun run() {
            if (videoView.duration > 0) {
                controllerView.updateTimeline(videoView.currentPosition, videoView.duration)
                controllerView.updateBufferingState(videoView.bufferedPosition, videoView.duration)
            }
            if (videoView.isPlaying) callBack?.onStateChange(STATE_PLAYING_TICK, videoView)
            handler.postDelayed(this, kTickInterval)
        }
    }

    fun setCallBack(callBack: VideoStateCallBack) {
        this.callBack = callBack
    }

    fun preparedAndStart(uri: Uri) {
        videoView.createPlayer(uri)
        videoView.addListener(this)
        controllerView.attachController(this, PlayerGestureDetector(activity, this, videoView))
        videoView.prepare()
        handler.post(tick)
    }

    fun seekTo(position: Long) = videoView.seekTo(position)

    fun seekToPercent(percent: Int) = videoView.seekTo(videoView.duration * percent / 100)

    fun setTitle(name: String) = controllerView.setTitle(name)

    fun setDownloadEnable(enable: Boolean) = controllerView.setDownloadEnable(enable)

    fun start() = videoView.start()

    fun playOrResume() {
        if (videoView.isPlaying) videoView.pause() else videoView.start()
    }

    fun release() {
        handler.removeCallbacks(tick)
        videoView.removeListener(this)
        videoView.release()
    }

    fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        controllerView.visibility = if (isInPictureInPictureMode) View.GONE else View.VISIBLE
        pictureInPictureReceiver.onPictureInPictureModeChange(isInPictureInPictureMode)
    }

    fun setProgressTips(progress: Int, @DrawableRes icon: Int) = controllerView.setProgressTips(progress, icon)

    fun setIconTextTips(@DrawableRes icon: Int, text: CharSequence) = controllerView.setIconTextTips(icon, text)

    fun setTextTips(text: CharSequence) = controllerView.setTextTips(text)

    override fun onClick(v: View) {
        when (v.id) {
            R.id.play -> playOrResume()
            R.id.download -> VideoCacheManager.downloadVideo(videoView.uri)
            R.id.pip -> if (callBack?.enterPictureInPictureMode() != true) pictureInPictureReceiver.enter()
            R.id.back -> callBack?.onBackPressed()
            R.id.lock -> {
                locked = !locked
                controllerView.changeLockButtonState(locked)
            }
            R.id.rotate -> activity.requestedOrientation =
                if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            R.id.speed -> {
                speed = speed.next()
                videoView.setPlaybackSpeed(speed)
                (v as TextView).text = speed.text()
            }
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        controllerView.changePlayButtonState(isPlaying)
        pictureInPictureReceiver.onPlayingStateChanged(isPlaying)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        controllerView.updateBufferingState(playbackState == Player.STATE_BUFFERING)
    }
}
