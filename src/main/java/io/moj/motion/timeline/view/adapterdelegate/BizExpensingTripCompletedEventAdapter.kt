/*
 * Renders a trip-completed item in its event view. The delegate claims TimelineItemEventModel
 * items and inflates item_biz_event_mode with data binding. It binds the item, its position and
 * the state-change listener, so the layout can ask the owning adapter to switch this row's view.
 * Each view holder owns a nested sublist adapter, and on bind the trip's tripActivities are
 * wrapped as event models and passed to it.
 */
package io.moj.motion.timeline.view.adapterdelegate

import android.app.Application
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.moj.motion.base.core.adapterDelegate.AdapterDelegate
import io.moj.motion.base.core.adapterDelegate.ItemModel
import io.moj.motion.data.cache.timeline.TimelineItem
import io.moj.motion.timeline.R
import io.moj.motion.timeline.databinding.ItemBizEventModeBinding
import io.moj.motion.timeline.di.TIMELINE_QUALIFIER
import io.moj.motion.timeline.viewmodel.TimelineHomeViewModel
import org.koin.android.ext.android.getKoin

class BizExpensingTripCompletedEventAdapter(
    context: Context,
    private val onItemStateChangedListener: OnItemStateChangedListener
) :
    AdapterDelegate(
        context
    ) {
    /**
     * Kept so view holders created later can build their sublist adapter with it.
     */
    val mContext = context

    /**
     * Resolved from the Koin scope "filter" with TIMELINE_QUALIFIER, and only on first access.
     */
    val viewModel by lazy {
        (context.applicationContext as Application).getKoin().getOrCreateScope(
            "filter",
            TIMELINE_QUALIFIER
        ).get<TimelineHomeViewModel>()
    }


    override fun isForViewType(item: ItemModel, position: Int): Boolean =
        item is TimelineListItemModel.TimelineItemEventModel

    override fun getViewType(): Int {
        return R.layout.item_biz_event_mode
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view: ItemBizEventModeBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            getViewType(),
            parent,
            false
        )
        return TripCompletedEventsViewHolder(
            view,
            mContext
        )
    }

    override fun onBindViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        item: ItemModel,
        position: Int
    ) {
        val holder = viewHolder as TripCompletedEventsViewHolder
        val timelineItem: TimelineItem = (item as TimelineListItemModel.TimelineItemEventModel).timelineItem
        holder.binding.item = item
        holder.binding.itemStateListener = onItemStateChangedListener
        // The position is bound so the listener's notifyViewStateChanged can replace the matching
        // entry in the owning list.
        holder.binding.itemPosition = position
        // A trip without tripActivities passes null on to the sublist adapter.
        holder.eventListAdapter.setTimeline( getItemModelFrom(timelineItem.result?.tripActivities))
    }


    /**
     * Wraps each activity in a TimelineItemEventModel and keeps its order. Null input returns
     * null, and an empty list returns an empty list.
     */
    fun getItemModelFrom(timelineItemList: ArrayList<TimelineItem>?): ArrayList<ItemModel>? {
        return when (timelineItemList) {
            null -> null
            else -> ArrayList<ItemModel>().apply {
                timelineItemList.forEach {
                    this.add(TimelineListItemModel.TimelineItemEventModel(it))
                }
            }
        }
    }

    class TripCompletedEventsViewHolder(
        val binding: ItemBizEventModeBinding,
        context: Context
    ) :
        RecyclerView.ViewHolder(binding.root) {

        val mBinding = binding
        /**
         * One sublist adapter per holder, reused across rebinds. Its layout manager and adapter
         * are attached once in init, so onBindViewHolder only swaps the data.
         */
        val eventListAdapter = BizExpensingEventsSublistAdapter(context)

        init {
            binding.recyclerTimelineEvents.layoutManager =
                LinearLayoutManager(itemView.context)
            binding.recyclerTimelineEvents.adapter = eventListAdapter
        }

    }
}
