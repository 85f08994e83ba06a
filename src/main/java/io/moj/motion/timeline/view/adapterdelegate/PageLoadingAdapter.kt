/*
 * Shows a loading spinner row for items of type PageLoadingItemModel, used while the next page of
 * the timeline loads. The row carries no data, so it is only inflated and never filled in.
 */
package io.moj.motion.timeline.view.adapterdelegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.moj.motion.base.core.adapterDelegate.AdapterDelegate
import io.moj.motion.base.core.adapterDelegate.ItemModel
import io.moj.motion.timeline.R

class PageLoadingAdapter(context: Context) : AdapterDelegate(context) {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return PageHolder(view)
    }

    override fun isForViewType(item: ItemModel, position: Int): Boolean {
        return item is TimelineListItemModel.PageLoadingItemModel
    }

    override fun getViewType(): Int {
        return R.layout.item_paging_loading_spinner
    }

    /**
     * Left empty because the spinner layout has nothing to bind from the item.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, item: ItemModel, position: Int) {}

    class PageHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
