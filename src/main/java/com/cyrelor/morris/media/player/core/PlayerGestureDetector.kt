/*
 * Turns touches on the video view into player actions: onTouch passes each event to a
 * GestureDetectorCompat whose callbacks are this class. The first scroll of a touch fixes its
 * kind: horizontal means seek, vertical on the left half means brightness, and vertical on the
 * right half means volume. onDown clears that kind for the next touch. Brightness and volume
 * change live, while a seek only previews the target time and is applied on ACTION_UP; a cancel
 * drops it. Single taps and scrolls are ignored while the controller is locked.
 */
package com.cyrelor.morris.media.player.core

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import com.cyrelor.morris.media.player.R
import com.cyrelor.morris.media.player.ktx.getValueInRange
import com.cyrelor.morris.media.player.utils.PlayerLog
import com.cyrelor.morris.media.player.utils.StringUtils
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.roundToLong

// 负责处理播放手势
class PlayerGestureDetector(
    private val context: Activity,
    private val controller: MediaPlayerController,
    private val player: MediaPlayerVideoView,
) : GestureDetector.SimpleOnGestureListener(), View.OnTouchListener {

    private val tag = "PlayerGestureDetector"

    /**
     * This class serves as both the gesture and the double-tap listener, and long press is enabled
     * so that onLongPress fires.
     */
    private val gestureDetector = GestureDetectorCompat(context, this).apply {
        setOnDoubleTapListener(this@PlayerGestureDetector)
        setIsLongpressEnabled(true)
    }

    /**
     * Assigned on every onTouch before the detector runs, because the seek, brightness and volume
     * handlers divide by its width or height.
     */
    private lateinit var touchedView: View

    /**
     * NONE until the first scroll of a touch, then fixed until the next onDown.
     */
    private var gestureAction: GestureAction = GestureAction.NONE

    /**
     * Runs on ACTION_UP's counterpart ACTION_CANCEL. Setting the offset to -1 means no seek is
     * applied for the aborted gesture.
     */
    private fun handleGestureAbort() {
        PlayerLog.v(tag, " on gesture abort.")
        controller.isTipsVisible = false
        player.setPlaybackSpeed(PlaybackSpeed.NORMAL)
        positionIncremnt = -1
    }

    /**
     * Only the current time is coloured, and the span is exclusive at its end, so the appended " /
     * total" keeps the default colour.
     */
    private fun generateRichTimeText(currentTime: String, totalTime: String): CharSequence {
        val spanned = SpannableStringBuilder(currentTime)
        val fg = ContextCompat.getColor(context, R.color.ic_launcher_background)
        spanned.setSpan(
            ForegroundColorSpan(fg),
            0,
            spanned.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spanned.append(" / $totalTime")

        return spanned
    }

    private fun getCurrentActivityBrightness(): Float {
        return context.window.attributes.screenBrightness
    }

    private fun getCurrentSystemVolume(): Int {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
    }

    private fun handleBrightnessGesture(distance: Float) {

        // distanceY小于0：滑动的屏幕的距离y小于0 (从左上角为坐标原点)
        // distanceY大于0： 滑动的屏幕的距离y大于0
        val brightness = getCurrentActivityBrightness() + distance / touchedView.height
        val adjustedBrightness = getValueInRange(brightness, 0f, 1f)
        val window = context.window
        val layoutParams = context.window.attributes
        layoutParams.screenBrightness = adjustedBrightness
        window.attributes = layoutParams
        // Converts the clamped 0..1 brightness to the 0..100 percentage that the tips show.
        val displayBrightness = getValueInRange((adjustedBrightness * 100).roundToInt(), 0, 100)
        controller.setProgressTips(displayBrightness, R.drawable.ic_sunny)
        PlayerLog.v(tag, "HandleBrightnessGesture brightness = ${adjustedBrightness}")
    }

    /**
     * Runs on every ACTION_UP, including after taps. The speed reset ends a long-press
     * fast-forward, and the recorded seek offset is applied only when the panel is unlocked.
     */
    private fun handleGestureFinish() {
        PlayerLog.v(tag, "On Gesture ${gestureAction.name} Finish.")
        controller.isTipsVisible = false
        player.setPlaybackSpeed(PlaybackSpeed.NORMAL)
        if (!controller.locked)
            when (gestureAction) {
                GestureAction.SEEK -> if (positionIncremnt != -1L) player.seekIncrement(
                    positionIncremnt
                )

                else -> {}
            }
    }

    private fun handlePlayerVolumeGesture(distance: Float) {
        // distanceY小于0：滑动的屏幕的距离y小于0 (从左上角为坐标原点)
        // distanceY大于0： 滑动的屏幕的距离y大于0
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val minVolume = audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC)
        var increment =
            (distance / touchedView.height * (maxVolume - minVolume)).roundToInt()
        // A step that rounds to 0 still moves one notch in the direction of the swipe; no movement
        // moves nothing.
        if (increment == 0 && distance != 0f) {
            increment = if (distance > 0) 1 else -1
        }
        val volume = getCurrentSystemVolume() + increment

        val adjustedVolume = getValueInRange(volume, minVolume, maxVolume)
        audioManager.setStreamVolume(
            AudioManager.STREAM_MUSIC,
            adjustedVolume,
            AudioManager.FLAG_PLAY_SOUND
        )
        // Maps the stream volume to a percentage: volume 9 in a 0..15 range gives 60, which shows
        // the volume-down icon.
        val uiVolume = ((adjustedVolume - minVolume) * 1.0 / (maxVolume - minVolume) * 100).roundToInt()

        // 进度条
        val icon = when (uiVolume) {
            0 -> R.drawable.ic_volume_mute
            100 -> R.drawable.ic_volume_up
            else -> R.drawable.ic_volume_down
        }
        controller.setProgressTips(getValueInRange(uiVolume, 0, 100), icon)
        PlayerLog.v(
            tag,
            "HandleVolumeGesture distance = $distance, volume=$adjustedVolume"
        )
    }

    /**
     * Pending seek offset in milliseconds; -1 means there is nothing to apply.
     */
    private var positionIncremnt: Long = -1
    private fun handleSeekGesture(distance: Float) {
        // 1 is the idle player state
        if (player.playerState == 1) {
            return
        }
        val duration = player.duration
        // Each pixel is worth duration / width / 2 ms in integer maths: a 600000 ms video on a
        // 1200 px view gives 250 ms per pixel, so a 120 px drag gives 30000 ms.
        positionIncremnt = player.duration / touchedView.width / 2 * distance.roundToLong()
        PlayerLog.v(tag, "HandleSeekGesture distance = $distance, position = $positionIncremnt")
        val currentText =
            StringUtils.durationToTime(getValueInRange(positionIncremnt + player.currentPosition, 0L, duration))
        val totalText = StringUtils.durationToTime(duration)
        controller.setTextTips(generateRichTimeText(currentText, totalText))
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        PlayerLog.v(tag, "On Double Tap")
        controller.playOrResume()
        return true
    }

    /**
     * Returning true lets the detector go on to deliver the scroll, tap and long-press callbacks
     * for this touch.
     */
    override fun onDown(e: MotionEvent): Boolean {
        PlayerLog.v(tag, "On motion event down.")
        gestureAction = GestureAction.NONE
        return true
    }

    override fun onLongPress(e: MotionEvent) {
        super.onLongPress(e)

        player.setPlaybackSpeed(PlaybackSpeed.DOUBLE)
        controller.isTipsVisible = true
        controller.setIconTextTips(
            R.drawable.ic_fast_forward,
            context.getString(R.string.play_tips_fast_forward)
        )
    }

    override fun onScroll(
        e1: MotionEvent,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        if (controller.locked) {
            PlayerLog.v(tag, "panel locked.")
            return false
        }
        if (gestureAction == GestureAction.NONE) {
            // For example, a vertical drag that starts at x = 300 on a 1080 px wide view satisfies
            // 600 < 1080, so it becomes a brightness gesture.
            gestureAction = if (abs(distanceX) > abs(distanceY)) {
                GestureAction.SEEK
            } else if (e1.x * 2 < touchedView.width) {
                GestureAction.BRIGHTNESS
            } else {
                GestureAction.VOLUME
            }
            controller.isControlPanelVisible = false
            controller.isTipsVisible = true
        }
        when (gestureAction) {
            // Seek uses the total displacement since touch-down, so its offset is recomputed on
            // each callback rather than summed. Brightness and volume use the incremental
            // distanceY.
            GestureAction.SEEK -> handleSeekGesture(e2.x - e1.x)
            GestureAction.BRIGHTNESS -> handleBrightnessGesture(distanceY)
            GestureAction.VOLUME -> handlePlayerVolumeGesture(distanceY)
            GestureAction.NONE -> {}
        }

        return true
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        if (!controller.locked) {
            controller.isControlPanelVisible = !controller.isControlPanelVisible
        }
        return true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {

        touchedView = v
        // UP and CANCEL are handled before the detector sees the event, so finish or abort runs
        // ahead of any tap callback that the same event triggers.
        if (event.action == MotionEvent.ACTION_UP) {
            handleGestureFinish()
        } else if (event.action == MotionEvent.ACTION_CANCEL) {
            handleGestureAbort()
        }

        return gestureDetector.onTouchEvent(event)
    }

    enum class GestureAction {
        NONE, SEEK, BRIGHTNESS, VOLUME
    }
}
