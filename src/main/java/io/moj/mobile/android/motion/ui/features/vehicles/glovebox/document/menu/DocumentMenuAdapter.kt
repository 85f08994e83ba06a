/*
 * Base adapter that keeps one mutable list of items; the setter copies into it and redraws every
 * row, and holders read it by adapterPosition. updateItem swaps one entry in place.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.menu

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * This is the base class for the document menu adapters
 */
abstract class DocumentMenuAdapter : RecyclerView.Adapter<DocumentMenuAdapter.ViewHolder>() {

    abstract class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind()

        val context: Context get() = itemView.context
    }

    /**
     * Copies into the same list so it stays mutable for the cast in updateItem.
     */
    var items: List<DocumentMenuItem> = mutableListOf()
        set(value) {
            (field as MutableList<DocumentMenuItem>).apply { clear(); addAll(value) }
            notifyDataSetChanged()
        }

    /**
     * Finds the entry by type; with no match the index is -1 and the read throws. It skips the
     * refresh when the items are equal.
     */
    fun updateItem(item: DocumentMenuItem, notify: Boolean = true) {
        val mutableItems = items as MutableList<DocumentMenuItem>
        val index = items.indexOfFirst { it.type == item.type }
        if (items[index] != item) {
            mutableItems[index] = item
            if (notify) notifyItemChanged(index)
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind()

}
