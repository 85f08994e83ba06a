/*
 * A standalone RecyclerView adapter with one row type, item_biz_event. Its rows show the ItemModel
 * entries held in events, together with a lazily fetched TimelineHomeViewModel. Callers replace
 * the content through setTimeline, which clears the backing list, copies the new entries in and
 * triggers a full rebind.
 */
package io.moj.motion.timeline.view.adapterdelegate

import android.app.Application
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import io.moj.motion.base.core.adapterDelegate.ItemModel
import io.moj.motion.data.cache.timeline.TimelineActivityItem
import io.moj.motion.timeline.R
import io.moj.motion.timeline.databinding.ItemBizEventBinding
import io.moj.motion.timeline.di.TIMELINE_QUALIFIER
import io.moj.motion.timeline.viewmodel.TimelineHomeViewModel

import org.koin.android.ext.android.getKoin

class BizExpensingEventsSublistAdapter(
    context: Context,
) : RecyclerView.Adapter<BizExpensingEventsSublistAdapter.EventsSublistHolder>() {

    private val events = ArrayList<ItemModel>()

    private val activityEvent = ArrayList<TimelineActivityItem>()

    val viewModel: TimelineHomeViewModel by lazy {
        (context.applicationContext as Application)
            .getKoin().getOrCreateScope("filter", TIMELINE_QUALIFIER)
            .get<TimelineHomeViewModel>()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventsSublistHolder {
        val binding: ItemBizEventBinding = DataBindingUtil.inflate<ItemBizEventBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_biz_event, parent, false
        )
        return EventsSublistHolder(binding)
    }

    /**
     * position indexes events directly, so it must stay below getItemCount.
     */
    override fun onBindViewHolder(eventsViewHolder: EventsSublistHolder, position: Int) {
        eventsViewHolder.binding.item = events[position];
        eventsViewHolder.binding.viewModel = viewModel;
    }

    override fun getItemCount() = events.size

    /**
     * A null list acts like an empty one: with three rows shown, setTimeline(null) leaves
     * getItemCount at 0. notifyDataSetChanged resolves to the adapter, not the list, and redraws
     * every row.
     */
    fun setTimeline(timeline: List<ItemModel>?) {
        with(events) {
            clear()
            if (timeline != null)
                addAll(timeline)
            notifyDataSetChanged()
        }
    }

    /**
     * Refills activityEvent the same way. A bare null argument is ambiguous between the two
     * overloads and won't compile.
     */
    fun setTimeline(timeline: ArrayList<TimelineActivityItem>?) {
        with(activityEvent) {
            clear()
            if (timeline != null)
                addAll(timeline)
            notifyDataSetChanged()
        }
    }


    inner class EventsSublistHolder(val binding: ItemBizEventBinding) :
        RecyclerView.ViewHolder(binding.root)
}
