/*
 * Hosts an ExoPlayer inside a FrameLayout and sizes a RenderTextureView child to fit the video.
 * onFinishInflate looks up the render view. createPlayer then builds the player through
 * PlayerFactory, routes the render view's surface into it and registers this view as its listener.
 * Size changes, from the player or from a new layout, go through onVideoSizeChanged, which asks
 * the render view for a fitted size and centres it. The remaining members forward controls and
 * state to the player, so createPlayer must run before any of them.
 */
package com.cyrelor.morris.media.player.core

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.Toast
import androidx.annotation.MainThread
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.video.VideoSize
import com.cyrelor.morris.media.player.R
import com.cyrelor.morris.media.player.ktx.getValueInRange
import com.cyrelor.morris.media.player.utils.PlayerLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@MainThread
class MediaPlayerVideoView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs), Player.Listener {
    private val tag = "PlayerView"
    /**
     * Set only by createPlayer; because it is lateinit, any getter or control called before that
     * throws.
     */
    private lateinit var exoPlayer: ExoPlayer
    private lateinit var renderView: RenderTextureView
    lateinit var uri: Uri
        private set

    val bufferedPosition: Long get() = exoPlayer.bufferedPosition
    val currentPosition: Long get() = exoPlayer.currentPosition
    val duration: Long get() = exoPlayer.duration
    val playerState: Int get() = exoPlayer.playbackState
    val isPlaying: Boolean get() = exoPlayer.isPlaying

    fun addListener(listener: Player.Listener) {
        exoPlayer.addListener(listener)
    }

    fun createPlayer(uri: Uri) {
        this.uri = uri
        this.exoPlayer = PlayerFactory.createPlayerFromSrc(context, uri)

        // Each surface the render view reports is handed to the player, so video output follows
        // the render view's current surface.
        renderView.setSurfaceChangeCallback {
            exoPlayer.setVideoSurface(it)
        }
        exoPlayer.addListener(this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        renderView = findViewById(R.id.render_view)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Re-fits the render view when the layout bounds changed and the player already reports a
        // non-zero video size, so a size that arrived before measuring is still applied.
        val videoSize = videoSize()
        if (changed && videoSize.width > 0 && videoSize.height > 0) {
            onVideoSizeChanged(videoSize)
        }
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        super<Player.Listener>.onVideoSizeChanged(videoSize)
        // Resizing needs this view's measured size. While either dimension is 0 nothing is resized
        // and only a toast is shown.
        if (width != 0 && height != 0) {
            try {
                val renderViewSize = renderView.generateRenderViewSize(
                    Size(videoSize.width, videoSize.height),
                    Size(width, height)
                )
                PlayerLog.i(tag, "generateRenderViewSize = $renderViewSize")
                val params = LayoutParams(renderViewSize.width, renderViewSize.height).apply {
                    gravity = Gravity.CENTER
                }
                renderView.layoutParams = params
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(
                    "异常",
                    "width:" + width + ",height:" + height + ",videoSize.width:" + videoSize.width + ",videoSize.height:" + videoSize.height
                )
                CoroutineScope(Dispatchers.Main).launch {
                    Toast.makeText(context, "请保持网络通畅,重新尝试播放", Toast.LENGTH_SHORT).show()
                }
            }

        } else {
            CoroutineScope(Dispatchers.Main).launch {
                Toast.makeText(context, "网络缓存慢,请保持网络通畅,重新播放", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun pause() {
        exoPlayer.pause()
    }

    fun prepare() {
        exoPlayer.prepare()
        exoPlayer.play()
    }

    fun release() {
        exoPlayer.release()
        renderView.release()
    }

    fun removeListener(listener: Player.Listener) {
        exoPlayer.removeListener(listener)
    }

    fun seekIncrement(increment: Long) {
        // For example, at 5000 ms with an increment of -10000 this passes -5000 to getValueInRange
        // with the bounds 0 and duration.
        val position = currentPosition + increment
        seekTo(getValueInRange(position, 0L, duration))
    }

    fun seekTo(position: Long) {
        exoPlayer.seekTo(position)
    }

    fun setPlaybackSpeed(speed: PlaybackSpeed) {
        val value = speed.value
        // Skips the player call when the requested speed already matches the current one.
        if (value != exoPlayer.playbackParameters.speed) {
            exoPlayer.setPlaybackSpeed(speed.value)
        }
    }

    fun start() {
        exoPlayer.play()
    }

    fun videoSize(): VideoSize {
        return exoPlayer.videoSize
    }
}
