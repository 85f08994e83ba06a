/*
 * Binds a shop's working days to rows of a RecyclerView, one row per DayItemViewData in list
 * order. Each row shows the day name and the opening hours, or the "closed" string when the hours
 * are null.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.repairShops.details

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.R

/**
 * A shop's week, one day per row with its opening hours or "closed".
 */
class WorkingDaysAdapter(private val days: List<DayItemViewData>) : RecyclerView.Adapter<WorkingDaysAdapter.ViewHolder>() {

    /**
     * [time] is null on a day the shop is closed.
     */
    data class DayItemViewData(val day: String, val time: String?)

    /**
     * Caches both text views, so binding does not search the row layout again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val day: TextView = itemView.findViewById(R.id.txt_day)
        val time: TextView = itemView.findViewById(R.id.txt_time)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_working_day, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = days[position]
        holder.day.text = item.day
        // A null time means closed. The localised closed string is read from the row's context at
        // bind time.
        holder.time.text = item.time ?: holder.itemView.context.getString(R.string.repair_shops_closed)
    }

    /**
     * The list is fixed at construction, so the count changes only with a new adapter.
     */
    override fun getItemCount() = days.size
}
