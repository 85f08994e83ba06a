/*
 * Binds timeline event rows for a delegate-based RecyclerView adapter, claiming EventItemModel
 * items and inflating item_timeline_event. Each bind hands the binding both the wrapper model and
 * its inner timelineItem, plus the row position, the vehicle given at construction and a
 * TimelineHomeViewModel fetched lazily from Koin.
 */
package io.moj.motion.timeline.view.adapterdelegate

import android.app.Application
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import io.moj.java.sdk.model.Vehicle
import io.moj.motion.base.core.adapterDelegate.AdapterDelegate
import io.moj.motion.base.core.adapterDelegate.ItemModel
import io.moj.motion.timeline.R
import io.moj.motion.timeline.databinding.ItemTimelineEventBinding
import io.moj.motion.timeline.di.TIMELINE_QUALIFIER
import io.moj.motion.timeline.viewmodel.TimelineHomeViewModel

import org.koin.android.ext.android.getKoin

class BizExpensingEventAdapter (
    context: Context,
    vehicle: Vehicle?
) : AdapterDelegate(context) {

    private var binding: ItemTimelineEventBinding? = null

    /**
     * Set only from the constructor and bound unchanged to every row; a null vehicle is passed
     * through to the binding as it is.
     */
    private var currentVehicle: Vehicle? = vehicle

    /**
     * Looked up on first use from the Koin "filter" scope, which is created if missing; the same
     * lookup appears in the other adapters of this package.
     */
    val viewModel: TimelineHomeViewModel by lazy {
        (context.applicationContext as Application)
            .getKoin().getOrCreateScope("filter", TIMELINE_QUALIFIER)
            .get<TimelineHomeViewModel>()
    }

    override fun isForViewType(item: ItemModel, position: Int) =
        item is TimelineListItemModel.EventItemModel

    override fun getViewType(): Int =
        R.layout.item_timeline_event

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val binding = DataBindingUtil.inflate<ItemTimelineEventBinding>(
            LayoutInflater.from(parent.context),
            viewType, parent, false
        )
        return EventViewHolder(binding)
    }

    override fun onBindViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        item: ItemModel,
        position: Int
    ) {
        // The cast relies on isForViewType having matched. The wrapper goes to itemModel and its
        // timelineItem goes to item, so the layout can read either.
        val timelineItem = (item as TimelineListItemModel.EventItemModel).timelineItem
        val eventViewHolder = viewHolder as EventViewHolder
        eventViewHolder.binding.itemModel = item
        eventViewHolder.binding.item = timelineItem
        eventViewHolder.binding.itemPosition = position
        eventViewHolder.binding.vehicle = currentVehicle
        eventViewHolder.binding.vm = viewModel
    }

    /**
     * An inner class, so every holder keeps a reference to its adapter.
     */
    inner class EventViewHolder(val binding: ItemTimelineEventBinding) :
        RecyclerView.ViewHolder(binding.root)
}
