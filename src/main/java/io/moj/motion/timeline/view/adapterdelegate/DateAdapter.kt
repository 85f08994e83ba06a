/*
 * Renders date header rows in the timeline list. The delegate matches items of type DateItemModel
 * and puts their preformatted date string into the title text view. The date is not formatted
 * here.
 */
package io.moj.motion.timeline.view.adapterdelegate

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import io.moj.motion.base.core.adapterDelegate.AdapterDelegate
import io.moj.motion.base.core.adapterDelegate.ItemModel
import io.moj.motion.timeline.R
import io.moj.motion.timeline.databinding.ItemTimelineDateBinding

class DateAdapter(context: Context) : AdapterDelegate(context) {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val binding = DataBindingUtil.inflate<ItemTimelineDateBinding>(
            LayoutInflater.from(parent.context), viewType, parent, false
        )
        return DateTimelineHolder(binding)
    }

    override fun isForViewType(item: ItemModel, position: Int): Boolean {
        return item is TimelineListItemModel.DateItemModel
    }

    /**
     * Both casts assume this delegate was picked because isForViewType matched the item. A holder
     * or item of another type would throw ClassCastException.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, item: ItemModel, position: Int) {
        (viewHolder as DateTimelineHolder).binding.txtTimelineTitle.text =
            (item as TimelineListItemModel.DateItemModel).formattedDate
    }

    /**
     * The layout resource id doubles as the view type, which keeps it distinct from delegates that
     * use other layouts.
     */
    override fun getViewType(): Int {
        return R.layout.item_timeline_date
    }

    class DateTimelineHolder(val binding: ItemTimelineDateBinding) : RecyclerView.ViewHolder(binding.root)
}
