/*
 * A history list row that shows one saved URL and, when tapped, opens the player for it through
 * PlayerRouter.toPlayerActivity.
 */
package com.cyrelor.morris.media.player.history

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.cyrelor.morris.media.player.R
import com.cyrelor.morris.media.player.recyclerview.ItemView
import com.cyrelor.morris.media.player.router.PlayerRouter

class HistoryItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs),
    ItemView<HistoryItemData>, View.OnClickListener {
    private lateinit var data: HistoryItemData
    private lateinit var urlTextView: TextView

    override fun onClick(view: View?) {
        PlayerRouter.toPlayerActivity(context, data.url)
    }

    /**
     * Runs once inflation is done, so urlTextView is ready before any onBindItemData call.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        urlTextView = findViewById(R.id.play_url)
        setOnClickListener(this)
    }

    /**
     * Keeps the item for onClick; a click before the first bind would hit the uninitialized
     * lateinit data.
     */
    override fun onBindItemData(data: HistoryItemData, position: Int) {
        this.data = data
        urlTextView.text = data.url
    }
}
