/*
 * Wraps the station list under the map. setGasStations loads the filter, the stations and the
 * price summary into the adapter, setGasStation scrolls to a station picked on the map, and
 * clearGasStations empties the list. Row taps and the close button go to the listener set with
 * setListener. Until a listener is set, those events are dropped.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.map

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.GasStationsFilter
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.list.GasStationsAdapterV2
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.list.PriceSummary
import io.moj.mobile.android.motion.ui.shared.addressPicker.HistoryGasStation
import io.moj.motion.base.core.model.opis.GasStation

/**
 * The sheet under the gas station map listing the stations found. A tapped row opens the
 * station; the close button hides the sheet.
 */
class GasStationsMapBottomSheetPresenterV2(private val root: View) {

    interface OnSelectionListener {
        fun onGasStationSelected(gasStation: GasStation)
        fun onGasStationClicked(gasStation: HistoryGasStation)
        fun onClose()
        fun onHideBottomView()
    }

    private var listener: OnSelectionListener? = null
    private val recycler: RecyclerView = root.findViewById(R.id.gas_stations_recycler)
    /**
     * A row tap sends two callbacks in this order: first the station itself, then a
     * HistoryGasStation built from its name, its first address line and the price text the row
     * showed.
     */
    private val adapter = GasStationsAdapterV2 { station, displayedPrice ->
        listener?.onGasStationSelected(station)
        listener?.onGasStationClicked(
            HistoryGasStation(station, station.stationName, station.address1, displayedPrice)
        )
    }

    init {
        recycler.layoutManager = LinearLayoutManager(root.context)
        recycler.adapter = adapter
        // Close reports onHideBottomView before onClose.
        root.findViewById<View>(R.id.btn_close_bottom_sheet).setOnClickListener {
            listener?.onHideBottomView()
            listener?.onClose()
        }
    }

    fun setListener(listener: OnSelectionListener) {
        this.listener = listener
    }

    fun setGasStations(gasStations: List<GasStation>, filter: GasStationsFilter, priceSummary: PriceSummary) {
        // The filter is assigned before the stations and the summary after them.
        adapter.filter = filter
        adapter.stations = gasStations
        adapter.priceSummary = priceSummary
    }

    /**
     * Moves the station picked on the map to the top of the sheet.
     */
    fun setGasStation(gasStation: GasStation) {
        // indexOf uses GasStation equality. A station not in the current list gives -1 and is
        // ignored.
        val index = adapter.stations.indexOf(gasStation)
        if (index >= 0) recycler.scrollToPosition(index)
    }

    fun clearGasStations() {
        // The listener is kept, so the sheet can be filled again later.
        adapter.stations = emptyList()
    }
}
