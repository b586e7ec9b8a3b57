/*
 * Shows a list of ItemData in a RecyclerView where each item picks its own layout: layoutRes
 * serves as the view type, that layout is inflated as the holder, and the item is handed back to
 * the inflated ItemView for binding.
 */
package com.cyrelor.morris.media.player.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cyrelor.morris.media.player.recyclerview.ItemData
import com.cyrelor.morris.media.player.recyclerview.ItemView

class CommonRecyclerViewAdapter(private val data: List<ItemData>) : RecyclerView.Adapter<CommonRecyclerViewAdapter.VH>() {

    class VH(itemView: ItemView<out ItemData>) : RecyclerView.ViewHolder(itemView as View)

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        return data[position].layoutRes
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // The view type is a layout resource ID, so the root of that layout must implement
        // ItemView or this cast throws.
        return VH(LayoutInflater.from(parent.context).inflate(viewType, parent, false) as ItemView<*>)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        bindItemViewCast(holder.itemView as ItemView<*>, position)
    }

    private fun <T: ItemData> bindItemViewCast(view: ItemView<T>, position: Int) {
        @Suppress("UNCHECKED_CAST")
        view.onBindItemData(data[position] as T, position)
    }
}
