/*
 * Shows service items as a vertical list of text rows. The presenter assigns `list`, and the
 * setter copies the items into the adapter's own list and redraws every row. Each row's single
 * TextView shows the item's on-screen name for that view's context.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.serviceschedule.details

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.model.ServiceItem
import io.moj.motion.base.core.model.getOnScreenServiceName

internal class ServiceScheduleDetailListAdapter : RecyclerView.Adapter<ServiceScheduleDetailListAdapter.ViewHolder>() {

    // The backing list instance is kept; only its contents are replaced.
    var list: List<ServiceItem> = mutableListOf()
        set(value) {
            // The cast holds because the backing field starts as a mutableListOf and is never
            // reassigned. Copying rather than storing `value` means later changes to the caller's
            // list do not reach the adapter.
            val mutableList = field as MutableList<ServiceItem>
            mutableList.clear()
            mutableList.addAll(value)
            notifyDataSetChanged()
        }

    inner class ViewHolder internal constructor(root: View) : RecyclerView.ViewHolder(root) {
        private val serviceName: TextView = itemView.findViewById(R.id.service_name)

        fun bind(item: ServiceItem) {
            serviceName.text = item.getOnScreenServiceName(serviceName.context)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val itemView = layoutInflater.inflate(R.layout.item_service, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list[position])
    }
}
