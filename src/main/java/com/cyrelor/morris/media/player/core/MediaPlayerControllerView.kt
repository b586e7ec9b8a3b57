/*
 * Overlays playback controls on a video, hides them automatically after five seconds, and sends
 * taps to a MediaPlayerController and raw touches to a PlayerGestureDetector. onFinishInflate
 * looks up the child views and records most of them in one list, which is shown or hidden as a
 * group. attachController must run before the first touch, because onTouchEvent reads the lateinit
 * detector. The hide runnable is posted on attach, re-posted each time the controls are shown, and
 * cancelled on detach. After a layout change, the padding is recomputed to clear the display
 * cutout.
 */
package com.cyrelor.morris.media.player.core

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import com.cyrelor.morris.media.player.R
import com.cyrelor.morris.media.player.ktx.addIfAbsent
import com.cyrelor.morris.media.player.ktx.dp
import com.cyrelor.morris.media.player.widgets.MediaPlayerPlayButton

class MediaPlayerControllerView(
        context: Context,
        attrs: AttributeSet
) : RelativeLayout(context, attrs) {

    private lateinit var playButton: MediaPlayerPlayButton
    private lateinit var downloadButton: ImageButton
    private lateinit var pipButton: ImageButton
    private lateinit var backButton: ImageButton
    private lateinit var lockButton: ImageButton
    private lateinit var rotateButton: ImageButton
    private lateinit var speedButton: TextView
    private lateinit var videoProgressBar: MediaVideoViewProgressBar
    private lateinit var videoLoadingView: ProgressBar
    private lateinit var videoToolbar: MediaVideoViewToolbar
    private lateinit var videoTitle: TextView
    private lateinit var tipsView: GestureTipsView
    /**
     * Assigned only in attachController, so a touch before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var gestureDetector:PlayerGestureDetector

    private var controller: MediaPlayerController? = null
    /**
     * Views toggled together; filled in onFinishInflate and shrunk when locked or when download is
     * disabled.
     */
    private val mutableVisibilityChildren = mutableListOf<View>()

    private val hideChildrenRunnable = Runnable { setChildrenVisible(false) }
    /**
     * Delay in milliseconds before the controls auto-hide.
     */
    private val hideChildrenInterval = 5000L

    // Pads the controls so they stay clear of the display cutout.
    private fun adjustPlayerControlDisplayCutout() {
        // displayCutout exists only from API 28, so older devices keep their default padding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        val cut = rootWindowInsets?.displayCutout ?: return

        // Landscape gets at least 12dp on the sides and none on top; portrait gets the reverse.
        val pl = if (width > height) 12.dp else 0.dp
        val pt = if (width > height) 0 else 12.dp

        // The larger of the two opposite insets is used for both sides so the controls stay
        // symmetric; e.g. in landscape with insets left 0 and right 80px, and 12dp at 36px, both
        // sides get 80px.
        val paddingLeft = Math.max(pl, Math.max(cut.safeInsetLeft, cut.safeInsetRight))
        val paddingTop = Math.max(pt, Math.max(cut.safeInsetTop, cut.safeInsetBottom))

        videoToolbar.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop)
        videoProgressBar.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop)
        (downloadButton.layoutParams as RelativeLayout.LayoutParams).let {
            downloadButton.layoutParams
            it.marginEnd = paddingLeft

        }
        // Reassigning layoutParams requests a new layout, so the margin changed above takes
        // effect.
        downloadButton.layoutParams = downloadButton.layoutParams
        (lockButton.layoutParams as RelativeLayout.LayoutParams).let {
            lockButton.layoutParams
            it.marginStart = paddingLeft
        }
        lockButton.layoutParams = lockButton.layoutParams
    }

    /**
     * Fails with a NullPointerException if the id is missing from the inflated layout.
     */
    private fun <T : View> findViewByAndIdAndAdd(@IdRes id: Int) = findViewById<T>(id)!!.apply {
        mutableVisibilityChildren.add(this)
    }

    private fun setChildClickListener(listener: OnClickListener) {
        playButton.setOnClickListener(listener)
        downloadButton.setOnClickListener(listener)
        pipButton.setOnClickListener(listener)
        backButton.setOnClickListener(listener)
        lockButton.setOnClickListener(listener)
        rotateButton.setOnClickListener(listener)
        speedButton.setOnClickListener(listener)
    }


    /**
     * The controller also serves as the click listener for every button.
     */
    fun attachController(controller: MediaPlayerController, gestureDetector: PlayerGestureDetector) {
        this.controller = controller
        setChildClickListener(controller)
        videoProgressBar.attachController(controller)
        this.gestureDetector=gestureDetector
    }

    /**
     * When locked, the lock button leaves the group so it alone stays visible while the rest go
     * GONE; when unlocked, it rejoins (addIfAbsent prevents duplicates), everything shows, and the
     * hide countdown restarts.
     */
    fun changeLockButtonState(lockState: Boolean) {
        if (lockState) {
            lockButton.setImageResource(R.drawable.ic_lock)
            mutableVisibilityChildren.remove(lockButton)
        } else {
            mutableVisibilityChildren.addIfAbsent(lockButton)
            lockButton.setImageResource(R.drawable.ic_lock_open)
            removeCallbacks(hideChildrenRunnable)
            postDelayed(hideChildrenRunnable, hideChildrenInterval)
        }
        val visibility = if (lockState) View.GONE else View.VISIBLE
        for (v in mutableVisibilityChildren) {
            v.visibility = visibility
        }
        // Set explicitly because in the locked case the lock button is no longer in the list.
        lockButton.visibility = View.VISIBLE
    }

    fun changePlayButtonState(isPlaying:Boolean){
        try {
            if (isPlaying) {
                playButton.setImageResource(R.drawable.ic_pause)
            } else {
                playButton.setImageResource(R.drawable.ic_play)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The progress bar is in the group, so its visibility stands for the whole panel.
     */
    fun isControlPanelVisible():Boolean{
        return videoProgressBar.visibility== View.VISIBLE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        postDelayed(hideChildrenRunnable, hideChildrenInterval)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(hideChildrenRunnable)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        videoTitle = findViewByAndIdAndAdd(R.id.title)
        playButton = findViewByAndIdAndAdd(R.id.play)
        downloadButton = findViewByAndIdAndAdd(R.id.download)
        speedButton = findViewByAndIdAndAdd(R.id.speed)
        pipButton = findViewByAndIdAndAdd(R.id.pip)
        backButton = findViewByAndIdAndAdd(R.id.back)
        lockButton = findViewByAndIdAndAdd(R.id.lock)
        rotateButton = findViewByAndIdAndAdd(R.id.rotate)
        videoProgressBar = findViewByAndIdAndAdd(R.id.video_progress_bar)
        // The loading spinner and the tips view are kept out of the group, so auto-hide never
        // affects them.
        videoLoadingView = findViewById(R.id.loading_progressbar)
        videoToolbar = findViewByAndIdAndAdd(R.id.toolbar)
        tipsView = findViewById(R.id.tips_container)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (changed) {
            // Posting defers the work until after this layout pass, when the size and the window
            // insets match the new layout.
            post { adjustPlayerControlDisplayCutout() }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every touch on the overlay goes to the detector, which decides whether it is consumed.
        return gestureDetector.onTouch(this,event)
    }

    fun setChildrenVisible(isVisible: Boolean) {
        for (v in mutableVisibilityChildren) {
            if (v.id == R.id.tips_container) {
                continue
            }
            v.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
        // Cancelling first keeps at most one hide pending, so each show restarts the full
        // five-second countdown and a hide leaves none.
        removeCallbacks(hideChildrenRunnable)
        if (isVisible) {
            postDelayed(hideChildrenRunnable, hideChildrenInterval)
        }
    }

    fun setDownloadEnable(enable: Boolean) {
        if (!enable) {
            downloadButton.visibility = View.GONE
            // Dropping it from the group stops later show calls from bringing it back.
            mutableVisibilityChildren.remove(downloadButton)
        } else {
            downloadButton.visibility = View.VISIBLE
        }
    }

    fun setIconTextTips(@DrawableRes icon: Int, text: CharSequence) {
        tipsView.setIconTextTips(icon, text)
    }

    fun setProgressTips(progress: Int, @DrawableRes icon: Int) {
        // The icon and progress arguments are passed to the tips view in reverse order.
        tipsView.setProgressTips(icon, progress)
    }

    fun setTextTips(tips: CharSequence) {
        tipsView.setTextTips(tips)
    }

    fun setTipsVisible(isVisible: Boolean) {
        tipsView.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setTitle(name: String) {
        videoTitle.text = name
    }

    fun updateBufferingState(bufPos: Long, dur: Long) {
        // The progress bar takes duration first, so the arguments are swapped here.
        videoProgressBar.updateBufferingState(dur, bufPos)
    }

    fun updateTimeline(pos: Long, dur: Long) {
        videoProgressBar.updateTimeline(dur, pos)
    }

    /**
     * This Boolean overload toggles only the loading spinner; the Long overload updates the
     * buffered position.
     */
    fun updateBufferingState(buffering: Boolean) {
        videoLoadingView.visibility = if (buffering) View.VISIBLE else View.GONE
    }
}
