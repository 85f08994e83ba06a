/*
 * Backs the geofence RecyclerView with two modes. Normally a tap reports the geofence to the
 * listener and a long press switches to delete mode with that row selected; in delete mode
 * checkboxes show and taps toggle selection. Selections are kept by geofence id in
 * selectedGeofences, so they outlast reloads through populateGeofenceList, and every change is
 * reported via onSelectionChanged. Asset data only feeds each row's subtitle.
 */
package io.moj.mobile.android.motion.ui.settings.geofence

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.android.motion.data.model.Geofence
import io.moj.mobile.android.motion.util.AssetDeviceUtils

class GeofenceListAdapter(val listener: OnGeofenceClickedListener) : RecyclerView.Adapter<GeofenceListAdapter.ViewHolder>() {

    val geofenceList: ArrayList<Geofence> = ArrayList()
    private val assetList: MutableList<Asset> = ArrayList()
    /**
     * Nothing in this adapter sets it back to false; rows reflect a change only after a rebind
     * such as notifyDataSetChanged.
     */
    var isDeleteMode = false
    val selectedGeofences: HashSet<String> = HashSet()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_geofence, parent, false)
        val viewHolder = ViewHolder(itemView)
        // Attached once per holder, so the row is looked up from adapterPosition at change time
        // rather than captured at creation.
        viewHolder.checkBox.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            val position = viewHolder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnCheckedChangeListener
            val geofenceId = geofenceList[position].id
            if (isChecked) {
                selectedGeofences.add(geofenceId!!)
            } else {
                selectedGeofences.remove(geofenceId!!)
            }
            listener.onSelectionChanged()
        }
        viewHolder.itemView.setOnClickListener {
            if (isDeleteMode) {
                // adapterPosition can be NO_POSITION (-1) or stale after a data change; the checks
                // drop -1 and anything past the list end.
                if (viewHolder.adapterPosition < geofenceList.size && viewHolder.adapterPosition >= 0) {
                    toggleItem(viewHolder.adapterPosition)
                }
            } else if (viewHolder.adapterPosition < geofenceList.size && viewHolder.adapterPosition >= 0) {
                listener.onGeofenceClicked(geofenceList[viewHolder.adapterPosition])
            }
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val context = holder.itemView.context
        val geofence = geofenceList[position]
        // The default name is written into the Geofence object itself, so later reads of the list
        // see it too.
        if (TextUtils.isEmpty(geofence.name)) {
            geofence.name = context.resources.getString(R.string.geofence_default_name)
        }
        holder.titleTextView.text = geofence.name
        holder.subtitleTextView.visibility = View.VISIBLE
        holder.subtitleTextView.text = AssetDeviceUtils.getFormattedAssetNameString(context, geofence.assetIds, assetList)
        // Checkbox state comes from the id set, so a recycled holder shows the selection of its
        // new geofence.
        holder.checkBox.isChecked = selectedGeofences.contains(geofence.id!!)
        if (isDeleteMode) {
            holder.checkBox.visibility = View.VISIBLE
            // Delete mode drops the long-press handler, since the row is already selectable by
            // tap.
            holder.itemView.setOnLongClickListener(null)
        } else {
            holder.checkBox.visibility = View.GONE
            // A long click switches the list into delete mode with this item selected
            holder.itemView.setOnLongClickListener(View.OnLongClickListener {
                isDeleteMode = true
                toggleItem(position)
                listener.onGeofenceLongClicked(geofence)
                // A full rebind is needed so every row shows its checkbox and loses its long-press
                // handler, not only this one.
                notifyDataSetChanged()
                true
            })
        }
    }

    override fun getItemCount(): Int {
        return geofenceList.size
    }

    fun populateAssetList(data: List<Asset>) {
        assetList.clear()
        assetList.addAll(data)
        notifyDataSetChanged()
    }

    fun populateGeofenceList(data: List<Geofence>) {
        geofenceList.clear()
        geofenceList.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Example: with id "a" selected, toggling its row removes "a"; toggling again adds it back.
     * notifyItemChanged then rebinds just that row to update its checkbox.
     */
    private fun toggleItem(position: Int) {
        val geofenceId = geofenceList[position].id
        if (selectedGeofences.contains(geofenceId)) {
            selectedGeofences.remove(geofenceId)
        } else {
            selectedGeofences.add(geofenceId!!)
        }
        listener.onSelectionChanged()
        notifyItemChanged(position)
    }

    class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val titleTextView: TextView = itemView.findViewById(R.id.txt_title)
        internal val subtitleTextView: TextView = itemView.findViewById(R.id.txt_subtitle)
        internal val checkBox: CheckBox = itemView.findViewById(R.id.chk_geofence)
    }

    interface OnGeofenceClickedListener {
        fun onGeofenceClicked(geofence: Geofence)
        fun onGeofenceLongClicked(geofence: Geofence)
        fun onSelectionChanged()
    }
}
