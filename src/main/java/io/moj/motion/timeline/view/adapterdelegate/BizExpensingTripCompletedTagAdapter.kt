/*
 * Renders a timeline row where the user tags a completed trip as business, private or commute and
 * enters a purpose and notes. The delegate takes items of type TimelineItemTagModel and stores the
 * item, listener, adapter position and a shared view model on the binding. The holder's listeners
 * later read those same binding variables back. So any user action assumes a bind has already run,
 * and the forced-unwrap paths throw if viewModel or itemPosition is still null. Text is saved
 * through TripCompletedBindingAdapter.setTripDetails when a field loses focus or on an editor
 * action. A tag click sends the current text plus the chosen tag label to updateTripDetails.
 */
package io.moj.motion.timeline.view.adapterdelegate

import android.app.Application
import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import io.moj.motion.base.core.adapterDelegate.AdapterDelegate
import io.moj.motion.base.core.adapterDelegate.ItemModel
import io.moj.motion.timeline.R
import io.moj.motion.timeline.databinding.ItemBizTagModeBinding
import io.moj.motion.timeline.di.TIMELINE_QUALIFIER
import io.moj.motion.timeline.view.bindingadapter.TripCompletedBindingAdapter
import io.moj.motion.timeline.viewmodel.TimelineHomeViewModel

import org.koin.android.ext.android.getKoin

class BizExpensingTripCompletedTagAdapter(
    context: Context,
    private val onItemStateChangedListener: OnItemStateChangedListener
) : AdapterDelegate(context) {

    /**
     * Lazy, so the Koin lookup happens on first bind rather than at construction. getOrCreateScope
     * reuses an existing scope with the id "filter", so every row shares one TimelineHomeViewModel
     * from that scope.
     */
    val viewModel by lazy {
        (context.applicationContext as Application).getKoin()
            .getOrCreateScope("filter", TIMELINE_QUALIFIER).get<TimelineHomeViewModel>()
    }

    override fun getViewType(): Int {
        return R.layout.item_biz_tag_mode
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val binding = DataBindingUtil.inflate<ItemBizTagModeBinding>(
            LayoutInflater.from(parent.context), viewType, parent, false
        )
        return TripCompletedTagViewHolder(context, binding)
    }

    override fun isForViewType(item: ItemModel, position: Int): Boolean {
        return item is TimelineListItemModel.TimelineItemTagModel
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, item: ItemModel, position: Int) {
        (viewHolder as TripCompletedTagViewHolder).binding.let {
            (item as TimelineListItemModel.TimelineItemTagModel).timelineItem
            // The whole item model goes on the binding because the holder's listeners cast
            // binding.item back to TimelineItemTagModel to reach the trip.
            it.item = item
            it.itemStateListener = onItemStateChangedListener

            // The position is captured at bind time, and every listener uses this stored value
            // rather than asking the holder for its current position.
            it.itemPosition = position
            it.viewModel = viewModel
        }
    }

    class TripCompletedTagViewHolder(context: Context, val binding: ItemBizTagModeBinding) :
        RecyclerView.ViewHolder(binding.root),
        View.OnFocusChangeListener {

        init {
            // Both fields share this holder as focus listener, so leaving either field saves the
            // text of both fields together.
            binding.purposeEditText.onFocusChangeListener = this
            binding.addNotesEditText.onFocusChangeListener = this
            // Any editor action triggers a save, since actionId and event are not checked.
            // Returning true marks the action as consumed, so the keyboard's default handling for
            // it does not run.
            binding.purposeEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    TripCompletedBindingAdapter.setTripDetails(
                        binding.addNotesEditText,
                        binding.purposeEditText,
                        binding.viewModel!!,
                        (binding.item as TimelineListItemModel.TimelineItemTagModel).timelineItem,
                        binding.itemPosition!!
                    )
                    return true
                }
            })
            binding.addNotesEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    TripCompletedBindingAdapter.setTripDetails(
                        binding.addNotesEditText,
                        binding.purposeEditText,
                        binding.viewModel!!,
                        (binding.item as TimelineListItemModel.TimelineItemTagModel).timelineItem,
                        binding.itemPosition!!
                    )
                    return true
                }
            })
            // The tag label is the localized string resource text, not a fixed key. The view model
            // is reached with a safe call, so a click before bind does nothing instead of
            // throwing, but itemPosition is still force-unwrapped.
            binding.bizTags.businessTag.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val item = (binding.item as TimelineListItemModel.TimelineItemTagModel).timelineItem
                    val viewModel = binding.viewModel
                    viewModel?.updateTripDetails(
                        item, binding.itemPosition!!, binding.purposeEditText.text.toString(),
                        binding.addNotesEditText.text.toString(),
                        context.resources.getString(R.string.timeline_tag_type_business)
                    )
                }
            })
            binding.bizTags.privateTag.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val item = (binding.item as TimelineListItemModel.TimelineItemTagModel).timelineItem
                    val viewModel = binding.viewModel
                    viewModel?.updateTripDetails(
                        item, binding.itemPosition!!, binding.purposeEditText.text.toString(),
                        binding.addNotesEditText.text.toString(),
                        context.resources.getString(R.string.timeline_tag_type_private)
                    )
                }
            })
            binding.bizTags.commuteTag.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val item = (binding.item as TimelineListItemModel.TimelineItemTagModel).timelineItem
                    val viewModel = binding.viewModel
                    viewModel?.updateTripDetails(
                        item, binding.itemPosition!!, binding.purposeEditText.text.toString(),
                        binding.addNotesEditText.text.toString(),
                        context.resources.getString(R.string.timeline_tag_type_commute)
                    )
                }
            })
        }

        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            // Only losing focus saves the fields; gaining focus is ignored.
            when (hasFocus) {
                false -> {
                    val item = (binding.item as TimelineListItemModel.TimelineItemTagModel).timelineItem
                    TripCompletedBindingAdapter.setTripDetails(
                        binding.addNotesEditText,
                        binding.purposeEditText,
                        binding.viewModel!!,
                        item,
                        binding.itemPosition!!
                    )
                }
                else -> {}
            }
        }
    }
}
