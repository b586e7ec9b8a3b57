/*
 * Puts the player activity into picture-in-picture and turns the window's buttons into player
 * commands. enter checks the device feature, then builds params from the video's aspect ratio plus
 * at most three RemoteActions. Each action is a broadcast PendingIntent carrying one of four
 * private action strings. While the activity is in picture-in-picture this receiver is registered
 * for those actions, and onReceive maps them to start, pause or a ten-second seek on the
 * MediaPlayerVideoView. onPlayingStateChanged rebuilds the params so the centre button follows
 * playback.
 */
package com.cyrelor.morris.media.player.core

import android.app.Activity
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.drawable.Icon
import android.util.Rational
import androidx.core.content.ContextCompat
import com.google.android.exoplayer2.video.VideoSize
import com.cyrelor.morris.media.player.R
import com.cyrelor.morris.media.player.utils.PlayerLog

class PictureInPictureReceiver(
    private val playerActivity: Activity,
    private val mediaPlayer: MediaPlayerVideoView
) : BroadcastReceiver() {

    companion object {
        private const val kMediaControlActionPlay = "com.cyrelor.morris.media.player.play"
        private const val kMediaControlActionPause = "com.cyrelor.morris.media.player.pause"
        private const val kMediaControlActionForward = "com.cyrelor.morris.media.player.forward"
        private const val kMediaControlActionReward = "com.cyrelor.morris.media.player.reward"
        /**
         * Milliseconds, in ExoPlayer's position units, added or subtracted by seekIncrement.
         */
        private const val kSeekIncrement = 10_000L
        private const val kTag = "PictureInPictureParamsGenerator"
    }

    private fun forwardOrReward(isForward: Boolean): RemoteAction {
        val icon = when {
            isForward -> R.drawable.ic_forward_10
            else -> R.drawable.ic_reward_10
        }
        val drawable = Icon.createWithResource(playerActivity, icon)
        val action = when {
            isForward -> kMediaControlActionForward
            else -> kMediaControlActionReward
        }
        // Every PendingIntent here uses request code 0. Each Intent has a different action,
        // though, so the system keeps them as separate intents instead of reusing one.
        val pendingIntent =
            PendingIntent.getBroadcast(
                playerActivity,
                0,
                Intent(action),
                PendingIntent.FLAG_IMMUTABLE
            )
        val title = when {
            isForward -> playerActivity.getString(R.string.button_forward_10)
            else -> playerActivity.getString(R.string.button_reward_10)
        }
        return RemoteAction(drawable, title, title, pendingIntent)
    }

    private fun generateActions(isPlaying: Boolean): List<RemoteAction> {
        // The count sets the layout. 3 gives rewind, play/pause and forward in that order. Any
        // other positive count, such as 2, gives only play/pause. Zero or less gives no actions.
        val maxNumActions = playerActivity.getMaxNumPictureInPictureActions()
        PlayerLog.i(kTag, "maxNumPictureInPictureActions = $maxNumActions")
        if (maxNumActions <= 0) return emptyList()
        return if (maxNumActions == 3) {
            listOf(
                forwardOrReward(false),
                playAction(isPlaying),
                forwardOrReward(true)
            )
        } else
            listOf(playAction(isPlaying))
    }

    private fun generateParams(videoSize: VideoSize, isPlaying: Boolean): PictureInPictureParams {
        return PictureInPictureParams.Builder()
            .setAspectRatio(
                Rational(videoSize.width, videoSize.height)
            )
            .setActions(generateActions(isPlaying)).build()
    }

    private fun playAction(isPlaying: Boolean): RemoteAction {
        val icon = when {
            isPlaying -> R.drawable.ic_pause
            else -> R.drawable.ic_play
        }
        val drawable = Icon.createWithResource(playerActivity, icon)
        val action = when {
            isPlaying -> kMediaControlActionPause
            else -> kMediaControlActionPlay
        }

        val pendingIntent =
            PendingIntent.getBroadcast(
                playerActivity,
                0,
                Intent(action),
                PendingIntent.FLAG_IMMUTABLE
            )
        val title = when {
            isPlaying -> playerActivity.getString(R.string.button_pause)
            else -> playerActivity.getString(R.string.button_play)
        }
        return RemoteAction(drawable, title, title, pendingIntent)
    }

    fun enter() {
        if (playerActivity.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            // isPlaying decides whether the centre button starts as pause or play.
            val params = generateParams(mediaPlayer.videoSize(), mediaPlayer.isPlaying)
            playerActivity.enterPictureInPictureMode(params)
        } else {
            PlayerLog.e(kTag, "ignore enter picture in picture mode, device not support.")
        }
    }


    fun onPictureInPictureModeChange(isPictureInPictureMode: Boolean) {
        if (isPictureInPictureMode) {
            // The receiver is registered on entry and unregistered on exit, so the calls must
            // alternate, because unregistering a receiver that is not registered throws. The
            // not-exported flag keeps broadcasts from other apps from reaching it.
            val intentFilter = IntentFilter()
            intentFilter.addAction(kMediaControlActionPlay)
            intentFilter.addAction(kMediaControlActionPause)
            intentFilter.addAction(kMediaControlActionForward)
            intentFilter.addAction(kMediaControlActionReward)
            ContextCompat.registerReceiver(playerActivity, this, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        } else
            playerActivity.unregisterReceiver(this)
    }

    fun onPlayingStateChanged(isPlaying: Boolean) {
        // Outside picture-in-picture nothing is updated, since the next enter builds fresh params
        // from the current state.
        if (playerActivity.isInPictureInPictureMode) {
            val params = generateParams(mediaPlayer.videoSize(), isPlaying)
            playerActivity.setPictureInPictureParams(params)
        }

    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or an unknown action does nothing.
        intent ?: return
        when (intent.action) {
            kMediaControlActionPlay -> mediaPlayer.start()
            kMediaControlActionPause -> mediaPlayer.pause()
            kMediaControlActionForward -> mediaPlayer.seekIncrement(kSeekIncrement)
            kMediaControlActionReward -> mediaPlayer.seekIncrement(-kSeekIncrement)
        }
    }
}
