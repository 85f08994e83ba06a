/*
 * Binds analytic events to list rows. Assigning analyticEvents stores the list reversed and
 * redraws every row. onBindViewHolder then fills each row through ViewHolder.bind, colors it, and
 * numbers it counting down from the list size, so the numbers follow the order the caller
 * supplied.
 */
package io.moj.motion.logger

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.moj.java.sdk.utils.TimeUtils
import io.moj.mobile.module.utility.android.extension.resolveColorRes
import io.moj.motion.base.core.model.AnalyticEvent

class DebugAnalyticsListAdapter() : RecyclerView.Adapter<DebugAnalyticsListAdapter.ViewHolder>() {

    var analyticEvents: List<AnalyticEvent> = ArrayList()
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            // The list is reversed once, on assignment; for input [a, b, c], position 0 shows c.
            field = value.reversed()
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(inflater.inflate(R.layout.item_debug_analytics, parent, false))
    }

    override fun getItemCount(): Int = analyticEvents.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Besides the text from bind, each row gets a background color and a number; with 5 items,
        // position 0 is labelled 5 and position 4 is labelled 1, matching each event's 1-based
        // place in the list before reversal.
        holder.bind(analyticEvents[position])

        holder.itemView.apply {
            setBackgroundColor(
                when {
                    // Rows with no elapsed time get the green background whatever their position;
                    // the others alternate between two whites by position parity.
                    analyticEvents[position].timeElapsed == null -> context.resolveColorRes(R.color.light_green)
                    position % 2 == 1 -> context.resolveColorRes(R.color.white_one)
                    else -> context.resolveColorRes(R.color.white_two)
                }
            )
        }

        // Row numbering should be relative to the list as recycler view will count in order of
        // need, our analyticEvents list
        holder.rowNumber.text = (itemCount - position).toString();
    }

    inner class ViewHolder(val root: View) : RecyclerView.ViewHolder(root) {

        val rowNumber = root.findViewById<TextView>(R.id.txt_debug_row_number)
        private val timestamp = root.findViewById<TextView>(R.id.txt_debug_timestamp)
        private val analyticsKey = root.findViewById<TextView>(R.id.txt_debug_analytics_key)
        private val timeElapsed = root.findViewById<TextView>(R.id.txt_debug_time_elapsed)

        fun bind(item: AnalyticEvent) {
            // Each T in the formatted time becomes a line break and a trailing Z is dropped, so
            // the timestamp wraps onto two lines.
            timestamp.text = TimeUtils.convertMillisToTimestamp(item.timestamp).replace("T", "\n").removeSuffix("Z")

            // Properties are appended after a blank line only when present; otherwise the second
            // format argument is empty.
            analyticsKey.text = root.context.getString(
                R.string.analytics_info,
                item.analytics,
                if (item.properties.isNullOrEmpty()) "" else "\n\n${item.properties}"
            )

            // A null elapsed time leaves the field empty.
            timeElapsed.text = item.timeElapsed?.toString()
        }
    }
}
