/*
 * Binds a fixed list of amenity labels to a RecyclerView, one row per label in list order.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.repairpal.details

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.R

/**
 * The amenities a shop offers, one label per row.
 */
class AmenitiesAdapter(private val amenities: List<String>) : RecyclerView.Adapter<AmenitiesAdapter.ViewHolder>() {

    /**
     * Caches the label view so binding does not search the row again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val label: TextView = itemView.findViewById(R.id.txt_amenity)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_amenity, parent, false))

    /**
     * The text is set as-is, with no formatting or fallback for an empty label.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.label.text = amenities[position]
    }

    override fun getItemCount() = amenities.size
}
