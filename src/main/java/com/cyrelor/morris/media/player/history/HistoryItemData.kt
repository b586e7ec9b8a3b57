package com.cyrelor.morris.media.player.history

import com.cyrelor.morris.media.player.R
import com.cyrelor.morris.media.player.recyclerview.ItemData

/** One played address in BrowserActivity's list. */
class HistoryItemData(videoUrl: String) : ItemData {
    val url: String = videoUrl
    override val layoutRes: Int = R.layout.history_item_view
}
