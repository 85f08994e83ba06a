/*
 * Shows one gas station handed over in the fragment's arguments. onCreateView inflates the layout,
 * reads the station and passes it with the view and the child fragment manager to
 * GasStationPresenter, which fills the screen. The fragment is that presenter's listener and
 * answers its callPhone request.
 */
package io.moj.mobile.android.motion.ui.quick_stop

import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.core.model.opis.GasStation

/**
 * The details of one gas station: its prices per grade, address, phone, map card and directions.
 */
class GasStationDetailsFragment : BaseFragment(), GasStationPresenter.Listener {

    /**
     * Set in onCreateView before the presenter is built, and read by callPhone, so the view must
     * have been created first.
     */
    private lateinit var station: GasStation

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_gas_station_details, container, false)
        // The cast to a non-null GasStation throws when the argument is missing, so the fragment
        // has to come from newInstance.
        station = requireArguments().getSerializable(ARG_GAS_STATION) as GasStation
        GasStationPresenter(view, childFragmentManager, this).setGasStationDescription(station)
        return view
    }

    /**
     * Opens the dialer with the station's number; the user places the call.
     */
    override fun callPhone() {
        // A null or empty number returns here and opens nothing.
        val phone = station.phone?.takeUnless { it.isEmpty() } ?: return
        // Builds a tel: URI from the stored number, for example "tel:5551234".
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }

    companion object {
        val TAG: String = GasStationDetailsFragment::class.java.simpleName

        private const val ARG_LOCATION = "ARG_LOCATION"
        private const val ARG_GAS_STATION = "ARG_GAS_STATION"
        private const val ARG_DISPLAYED_PRICE = "ARG_DISPLAYED_PRICE"

        /**
         * Stores all three values in the argument bundle, which is kept when the fragment is
         * recreated; location may be null.
         */
        fun newInstance(location: Location?, station: GasStation, displayedPrice: String) =
            GasStationDetailsFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_LOCATION, location)
                    putSerializable(ARG_GAS_STATION, station)
                    putString(ARG_DISPLAYED_PRICE, displayedPrice)
                }
            }
    }
}
