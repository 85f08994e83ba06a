package io.moj.motion.timeline.view.bindingadapter

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.databinding.BindingAdapter
import com.hookedonplay.decoviewlib.DecoView
import io.moj.motion.base.core.adapterDelegate.ItemModel
import io.moj.motion.base.widget.GaugeView
import io.moj.motion.data.cache.timeline.TimelineItem
import io.moj.motion.timeline.R
import io.moj.motion.timeline.view.adapterdelegate.TimelineListItemModel
import io.moj.motion.timeline.viewmodel.TimelineHomeViewModel

/**
 * Data binding adapters for the driver score of a completed trip's timeline card. The score is the
 * trip's driver score (0 to 1) shown from 0 to 100; a trip without one shows why it has none.
 * Items that are not trip cards are skipped.
 */
object TripCompletedBindingAdapter {

    private fun ItemModel?.driverScore(): Float? =
        (this as? TimelineListItemModel.TimelineItemModel)?.timelineItem?.result?.driverScore

    private fun ItemModel?.isTripCard() = this is TimelineListItemModel.TimelineItemModel

    @JvmStatic
    @BindingAdapter("tripCompleted_scoreText")
    fun setupTripScoreText(textView: TextView, item: ItemModel?) {
        if (!item.isTripCard()) return
        val score = item.driverScore()
        if (score != null) {
            textView.visibility = View.VISIBLE
            // Truncated like the trip details' score: 0.876 shows as "87".
            textView.text = (score * 100).toInt().toString()
        } else {
            textView.visibility = View.GONE
        }
    }

    @JvmStatic
    @BindingAdapter("tripCompleted_scoreThisText")
    fun setupTripCoreThisTxt(textView: TextView, item: ItemModel?) {
        if (!item.isTripCard()) return
        val timelineItem = (item as TimelineListItemModel.TimelineItemModel).timelineItem
        textView.text = if (item.driverScore() != null) {
            textView.context.getString(R.string.timeline_this_trip_score)
        } else {
            val reason = timelineItem.result?.scoreErrorReason
            if (reason != null) {
                TripOverviewBindingAdapter.getScoreErrorMessage(textView.context, reason)
            } else {
                textView.context.getString(R.string.trip_driver_score_not_available)
            }
        }
    }

    @JvmStatic
    @BindingAdapter("tripCompleted_scoreView")
    fun setupTripScoreView(view: DecoView, item: ItemModel?) {
        if (!item.isTripCard()) return
        val score = item.driverScore()
        if (score != null) {
            GaugeView.setupGaugeView(view, view, (score * 100).toInt(), null)
        } else {
            GaugeView.setupGaugeViewNoDriverScore(view.resources, view)
        }
    }

    /**
     * Saves the purpose and notes typed on a trip card (the view model sends them only when they
     * changed).
     */
    @JvmStatic
    fun setTripDetails(
        addNotesEditText: EditText,
        purposeEditText: EditText,
        viewModel: TimelineHomeViewModel,
        item: TimelineItem,
        position: Int
    ) {
        viewModel.updateTripDetails(
            item,
            position,
            purposeEditText.text.toString(),
            addNotesEditText.text.toString()
        )
    }
}
