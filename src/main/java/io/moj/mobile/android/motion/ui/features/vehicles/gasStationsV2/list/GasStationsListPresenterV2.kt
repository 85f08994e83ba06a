package io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.list

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.GasStationsFilter
import io.moj.motion.base.core.model.opis.GasStation

/**
 * The station list screen: the list itself and the text shown while it is empty.
 */
class GasStationsListPresenterV2(root: View, onStationClicked: (GasStation, String) -> Unit) {

    /**
     * Told which choice dialog to open: fuel grade or search centre.
     */
    interface OnShowDialogClickListener {
        fun onShowDialog(type: Int)
    }

    private val emptyView: View = root.findViewById(R.id.txt_empty)
    private val adapter = GasStationsAdapterV2(onStationClicked)

    init {
        root.findViewById<RecyclerView>(R.id.gas_stations_recycler).apply {
            layoutManager = LinearLayoutManager(root.context)
            adapter = this@GasStationsListPresenterV2.adapter
        }
    }

    fun setGasStations(gasStations: List<GasStation>, filter: GasStationsFilter) {
        adapter.filter = filter
        adapter.stations = gasStations
        emptyView.visibility = if (gasStations.isEmpty()) View.VISIBLE else View.GONE
    }
}
