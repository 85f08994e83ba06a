/*
 * Lists the stored vehicles so the user can open notification settings for one. The asset-device
 * loader fills an inner adapter with the assets that have a vehicle. Each load replaces the whole
 * list. Tapping a row hands that asset to the settings activity.
 */
package io.moj.mobile.android.motion.ui.settings.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.loader.app.LoaderManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.loader.AssetDeviceMapLoaderCallbacks
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.ui.settings.SettingsFragment
import io.moj.mobile.android.motion.util.VehicleUtils

/**
 * Lists the user's vehicles when more than one device is connected; tapping one opens its
 * notification settings.
 */
class SettingsNotificationsAssetListFragment : SettingsFragment(), AssetDeviceMapLoaderCallbacks.Listener {

    /**
     * Created once per fragment, so the list survives the view being rebuilt until the next load
     * replaces it.
     */
    private val adapter = AssetAdapter()

    override fun getTitleResId(): Int = R.string.settings_notifications_title

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_settings_notifications_asset_list, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LoaderManager.getInstance(this).initLoader(LOADER_ID_ASSET_DEVICE_MAP, Bundle.EMPTY, AssetDeviceMapLoaderCallbacks(requireContext(), this))
    }

    override fun onAssetDeviceMapLoaded(assetDeviceMap: AssetDeviceMap?, isFirstLoad: Boolean) {
        // Only vehicles have notification settings.
        adapter.setAssets(assetDeviceMap?.assets?.filter { it.vehicle != null } ?: emptyList())
    }

    private fun onAssetSelected(asset: Asset) {
        // The settings activity opens the asset's notification screen; this fragment keeps no
        // selection.
        settingsActivity.onVehicleNotificationSelected(asset)
    }

    private inner class AssetAdapter : RecyclerView.Adapter<AssetAdapter.ViewHolder>() {

        /**
         * Replaced, never merged; a load with fewer assets drops the rest.
         */
        private var assets: List<Asset> = emptyList()

        fun setAssets(assets: List<Asset>) {
            this.assets = assets
            // The whole list redraws, since the new list has no row-level changes to report.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_settings_asset, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val asset = assets[position]
            holder.title.text = VehicleUtils.normalizeVehicleName(holder.itemView.context, asset.vehicle?.vehicle)
            // The click listener is set on each bind and captures this row's asset, so a recycled
            // row opens the right vehicle.
            holder.itemView.setOnClickListener { onAssetSelected(asset) }
        }

        override fun getItemCount(): Int = assets.size

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * Looked up once per holder and not on each bind.
             */
            val title: TextView = view.findViewById(R.id.txt_title)
        }
    }

    companion object {
        /**
         * The only loader on this screen.
         */
        private const val LOADER_ID_ASSET_DEVICE_MAP = 0
    }
}
