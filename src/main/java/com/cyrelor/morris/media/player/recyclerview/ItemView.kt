package com.cyrelor.morris.media.player.recyclerview

/** The view of an item: the adapter hands it its data. */
interface ItemView<T : ItemData> {
    fun onBindItemData(data: T, position: Int)
}
