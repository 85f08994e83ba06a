/*
 * Binds driver-score timeline rows for a delegate-based RecyclerView adapter. isForViewType claims
 * TimelineItemDriverScoreModel items, onCreateViewHolder inflates an ItemBizScoreModeBinding, and
 * onBindViewHolder passes the model, the listener, the row position and a TimelineHomeViewModel
 * into that binding. The view model is fetched from Koin lazily, on first bind.
 */
package io.moj.motion.timeline.view.adapterdelegate

import android.app.Application
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import io.moj.motion.base.core.adapterDelegate.AdapterDelegate
import io.moj.motion.base.core.adapterDelegate.ItemModel
import io.moj.motion.timeline.R
import io.moj.motion.timeline.databinding.ItemBizScoreModeBinding
import io.moj.motion.timeline.di.TIMELINE_QUALIFIER
import io.moj.motion.timeline.viewmodel.TimelineHomeViewModel

import org.koin.android.ext.android.getKoin

class BizExpensingDriverScoreAdapter(
    context: Context,
    private val itemStateChangeListener: OnItemStateChangedListener
) : AdapterDelegate(context) {


    /**
     * Resolved on first access from the Koin scope with id "filter" and TIMELINE_QUALIFIER,
     * creating that scope if it does not exist yet; the cast throws if the application context is
     * not an Application.
     */
    val viewModel: TimelineHomeViewModel by lazy {
        (context.applicationContext as Application)
            .getKoin().getOrCreateScope("filter", TIMELINE_QUALIFIER)
            .get<TimelineHomeViewModel>()
    }

    override fun isForViewType(item: ItemModel, position: Int) =
        item is TimelineListItemModel.TimelineItemDriverScoreModel

    override fun getViewType(): Int =
        R.layout.item_biz_score_mode

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        // viewType is inflated as a layout resource, so it must hold a layout id such as the one
        // getViewType returns; attachToRoot is false because RecyclerView attaches the row itself.
        val binding = DataBindingUtil.inflate<ItemBizScoreModeBinding>(
            LayoutInflater.from(parent.context),
            viewType, parent, false
        )
        return TripCompletedDriverScoreViewHolder(binding)
    }

    override fun onBindViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        item: ItemModel,
        position: Int
    ) {
        // These unchecked casts hold only if isForViewType chose this delegate and the holder came
        // from onCreateViewHolder; otherwise they throw ClassCastException.
        val model = item as TimelineListItemModel.TimelineItemDriverScoreModel
        val timelineItem = model.timelineItem
        val tripCompletedDriverScoreViewHolder = viewHolder as TripCompletedDriverScoreViewHolder
        tripCompletedDriverScoreViewHolder.binding.item = model
        tripCompletedDriverScoreViewHolder.binding.setItemStateListener(itemStateChangeListener)
        tripCompletedDriverScoreViewHolder.binding.itemPosition = position
        tripCompletedDriverScoreViewHolder.binding.viewModel = viewModel
    }


    class TripCompletedDriverScoreViewHolder(val binding: ItemBizScoreModeBinding) :
        RecyclerView.ViewHolder(
            binding.root
        )
}
