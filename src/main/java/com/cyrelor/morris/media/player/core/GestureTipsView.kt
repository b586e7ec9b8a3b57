/*
 * Shows the feedback panel for player gestures in one of three modes: icon with text, icon with
 * progress bar, or text alone. The child views are looked up in onFinishInflate, so the inflated
 * layout must hold the ids tips_icon, progress_bar and text_view. No setter may be called before
 * inflation finishes. Every setter sets the visibility of all three children, so switching modes
 * leaves no view from the previous mode showing.
 */
package com.cyrelor.morris.media.player.core

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IntRange
import com.cyrelor.morris.media.player.R
import com.cyrelor.morris.media.player.ktx.dpf

class GestureTipsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Set only in onFinishInflate; a view built without inflation leaves these unset, and every
     * setter then throws.
     */
    private lateinit var icon: ImageView
    private lateinit var progressBar: ProgressBar
    private lateinit var textView: TextView

    override fun onFinishInflate() {
        super.onFinishInflate()
        icon = findViewById(R.id.tips_icon)
        progressBar = findViewById(R.id.progress_bar)
        textView = findViewById(R.id.text_view)
    }

    /**
     * 显示图文的提示
     *
     * @param iconRes 图标Res
     * @param text    提示文字
     */
    fun setIconTextTips(@DrawableRes iconRes: Int, text: CharSequence) {
        icon.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
        textView.visibility = View.VISIBLE
        textView.text = text
        icon.setImageResource(iconRes)
        // Sets the size in raw pixels from the dp conversion, giving 14dp text beside an icon
        // against 20dp for text-only tips.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dpf)
    }

    /**
     * 显示图片进度的提示
     *
     * @param iconRes 图标Res
     * @param progress 进度百分比0~100
     */
    fun setProgressTips(@DrawableRes iconRes: Int, @IntRange(from = 0, to = 100) progress: Int) {
        icon.visibility = View.VISIBLE
        progressBar.visibility = View.VISIBLE
        textView.visibility = View.GONE
        icon.setImageResource(iconRes)
        // ProgressBar's default max is 100, which matches the 0–100 range unless the layout sets a
        // different max.
        progressBar.progress = progress
    }

    /**
     * 显示纯文字提示
     *
     * @param text 要显示文字
     */
    fun setTextTips(text: CharSequence) {
        icon.visibility = View.GONE
        progressBar.visibility = View.GONE
        textView.visibility = View.VISIBLE
        textView.text = text
        // The text is enlarged here because no icon sits beside it in this mode.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.dpf)
    }

}
