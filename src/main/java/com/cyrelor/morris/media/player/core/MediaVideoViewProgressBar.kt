/*
 * Shows elapsed time, total time and a 0 to 100 seek bar for a MediaPlayerController.
 * onFinishInflate binds the views. updateTimeline and updateBufferingState are called from
 * outside, while a drag on the bar is reported back through seekToPercent when the touch ends. A
 * seeking flag keeps incoming timeline updates from moving the thumb during a drag.
 */
package com.cyrelor.morris.media.player.core

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cyrelor.morris.media.player.R
import com.cyrelor.morris.media.player.utils.StringUtils
import kotlin.math.min
import kotlin.math.roundToInt

class MediaVideoViewProgressBar(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs),
    SeekBar.OnSeekBarChangeListener {
    private lateinit var controller: MediaPlayerController
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch.
     */
    private var seeking = false
    private lateinit var currentPositionTextView: TextView
    private lateinit var durationTextView: TextView
    private lateinit var seekBar: SeekBar

    fun attachController(controller: MediaPlayerController) {
        this.controller = controller
    }


    override fun onFinishInflate() {
        super.onFinishInflate()
        durationTextView = findViewById(R.id.duration)
        currentPositionTextView = findViewById(R.id.current_time)
        durationTextView.text = StringUtils.durationToTime(0L)
        currentPositionTextView.text = StringUtils.durationToTime(0L)
        seekBar = findViewById(R.id.seek_bar)
        seekBar.setOnSeekBarChangeListener(this)
        seekBar.progressDrawable = ContextCompat.getDrawable(context, R.drawable.progress_background)

    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        seeking = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        seeking = false
        // attachController must have run before the first drag ends, since controller is lateinit.
        controller.seekToPercent(seekBar.progress)
    }

    fun updateBufferingState(duration: Long, bufferedPosition: Long) {
        // For example, buffered 30000 and duration 60000 give 50.
        seekBar.secondaryProgress = ((bufferedPosition * 100f) / duration).roundToInt()
    }

    fun updateTimeline(duration: Long, position: Long) {
        durationTextView.text = StringUtils.durationToTime(duration)
        currentPositionTextView.text = StringUtils.durationToTime(position)
        // For example, position 30000 and duration 120000 give 25. min caps the bar at 100 when
        // position runs past duration.
        val p = (position * 100.0 / duration).roundToInt()
        if (seeking.not()) seekBar.progress = min(p, 100)
    }
}
