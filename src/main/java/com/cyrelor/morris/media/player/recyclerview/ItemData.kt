package com.cyrelor.morris.media.player.recyclerview

import androidx.annotation.LayoutRes

/** An item of CommonRecyclerViewAdapter: the layout that shows it is also its view type. */
interface ItemData {
    @get:LayoutRes
    val layoutRes: Int
}
