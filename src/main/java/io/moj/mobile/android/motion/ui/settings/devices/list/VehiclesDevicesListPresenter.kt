/*
 * Wires the RecyclerView to a VehiclesDevicesPickerAdapter at construction. On each displayDevices
 * call it rebuilds the whole item list, then asks the adapter to fetch images for the same map.
 */
package io.moj.mobile.android.motion.ui.settings.devices.list

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.AssetDeviceMap

/**
 * Lists the vehicles first, then the devices not in a vehicle yet with an instruction, and an add
 * button when [enableAdd] is set.
 */
class VehiclesDevicesListPresenter(
    root: View,
    listener: BaseDevicesListAdapter.DeviceListListener
) : BaseDevicesListPresenter() {

    private val context = root.context
    private val adapter = VehiclesDevicesPickerAdapter(context, listener)

    init {
        root.findViewById<RecyclerView>(R.id.list_devices).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@VehiclesDevicesListPresenter.adapter
        }
    }

    override fun displayDevices(assetDeviceMap: AssetDeviceMap?) {
        val items = mutableListOf<ListItem>()
        assetDeviceMap?.let { map ->
            if (map.assets.isNotEmpty()) {
                items.add(ListItem.HeaderItem(context.getString(R.string.devices_vehicles)))
                map.assets.forEach { items.add(ListItem.Asset(it)) }
            }
            // A device counts as unassigned when no asset holds its id. For example, devices D1
            // and D2 with only D1 in a vehicle give one Device row, for D2.
            val unassigned = map.devices.filter { map.getAssetWithDeviceId(it.id) == null }
            if (unassigned.isNotEmpty()) {
                items.add(ListItem.HeaderItem(context.getString(R.string.devices_unassigned)))
                unassigned.forEach { items.add(ListItem.Device(it)) }
                // Added only after unassigned devices, so the instruction never shows without
                // them.
                items.add(ListItem.InstructionItem(null, map))
            }
        }
        // Checked outside the map block, so the add row appears even for a null map or one with no
        // vehicles or devices.
        if (enableAdd) {
            items.add(ListItem.ButtonItem(R.string.devices_add_device))
        }
        adapter.items = items
        // Called after the items are set, with the same map, which may be null.
        adapter.fetchImages(assetDeviceMap)
    }
}
