/*
 * A standalone RecyclerView adapter for a list of trip events, not a delegate. setTimeline
 * replaces the held list and redraws every row. Each bind wraps the event at that position in a
 * TimelineItemEventModel and hands the shared click listener to the binding.
 */
package io.moj.motion.timeline.view.adapterdelegate

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import io.moj.motion.data.cache.timeline.TimelineItem
import io.moj.motion.timeline.R
import io.moj.motion.timeline.databinding.ItemTripEventBinding
import io.moj.motion.timeline.view.fragment.EventListClickListener

class TimelineEventAdapter(private val listener: EventListClickListener) :
    RecyclerView.Adapter<TimelineEventAdapter.TripEventViewHolder>() {
    /**
     * The adapter copies the caller's elements into this list, so later changes to the caller's
     * list do not show up until setTimeline is called again.
     */
    private val events = arrayListOf<TimelineItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TripEventViewHolder {
        val binding = DataBindingUtil.inflate<ItemTripEventBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_trip_event,
            parent,
            false
        )
        return TripEventViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TripEventViewHolder, position: Int) {
        holder.binding.apply {
            // A new wrapper model is built on every bind rather than being cached per event.
            item = TimelineListItemModel.TimelineItemEventModel(events[position])
            holder.binding.clickListener = listener
        }
    }

    override fun getItemCount(): Int {
        return events.size
    }

    /**
     * A null timeline leaves the list empty. notifyDataSetChanged rebinds all rows because no
     * per-item diff is computed.
     */
    fun setTimeline(timeline: List<TimelineItem>?) {
        events.clear()
        timeline?.let {
            events.addAll(it)
        }
        notifyDataSetChanged()
    }

    inner class TripEventViewHolder(val binding: ItemTripEventBinding): RecyclerView.ViewHolder(binding.root)
}
