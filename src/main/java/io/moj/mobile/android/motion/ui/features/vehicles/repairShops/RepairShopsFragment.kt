/*
 * Lists the repair shops around a location passed as an argument and opens a shop's details when
 * one is tapped. syncData loads the shops through RepairShopsRepository in a coroutine tied to the
 * view lifecycle. Every Success emission replaces the adapter's list, sorted by distance, and any
 * other result or an exception shows a network error with a retry code. Before the first load,
 * onCreate must have read the location and onCreateView must have built the adapter and empty
 * view.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.repairShops

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.repository.repairShops.RepairShopsRepository
import io.moj.mobile.android.motion.migration.domain.model.Result
import io.moj.mobile.module.utility.android.extension.resolveColorAttr
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.data.model.repairshops.RepairShop
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get

/**
 * The repair shops around the vehicle, nearest first. A tapped shop opens its details.
 */
class RepairShopsFragment : BaseFragment() {

    private lateinit var adapter: RepairShopsAdapter
    private lateinit var emptyView: View
    private lateinit var location: Location

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment cannot work without a location, so a missing ARG_LOCATION throws here.
        // newInstance always puts one.
        location = requireArguments().getParcelable(ARG_LOCATION)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_repair_shops, container, false)
        emptyView = view.findViewById(R.id.txt_empty)
        // A tap only navigates when the host is a RepairShopsActivity. Under any other host it is
        // ignored.
        adapter = RepairShopsAdapter(requireContext().resolveColorAttr(R.attr.primaryBackgroundColor)) { shop ->
            (activity as? RepairShopsActivity)?.navigateToDetails(shop)
        }
        view.findViewById<RecyclerView>(R.id.repair_shops_recycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@RepairShopsFragment.adapter
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        makeToolbarTitle()
        syncData(REQUEST_CODE_SHOPS)
    }

    fun makeToolbarTitle() {
        (activity as? AuthenticatedActivity)?.setToolbarTitle(R.string.repair_shops_title)
    }

    /**
     * Runs on first view creation and, when the same request code comes back, again as the retry
     * for the network error shown below.
     */
    override fun syncData(requestCode: Int) {
        if (requestCode != REQUEST_CODE_SHOPS) return
        dialogHelper?.showProgress(R.string.loading)
        // The view lifecycle scope cancels the collection when the view is destroyed, so no
        // emission reaches views that are gone.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // The vehicle's coordinates are passed twice, once as each coordinate pair the
                // repository takes, with a 25 km radius.
                get<RepairShopsRepository>().getRepairShopsNearby(
                    location.latitude, location.longitude, SEARCH_RADIUS_KM,
                    location.latitude, location.longitude
                ).collect { result ->
                    dialogHelper?.dismissProgress()
                    when (result) {
                        is Result.Success -> showShops(result.value.flatten().filterNotNull())
                        else -> dialogHelper?.showNetworkError(true, REQUEST_CODE_SHOPS)
                    }
                }
            } catch (e: Exception) {
                dialogHelper?.showNetworkError(true, REQUEST_CODE_SHOPS)
            }
        }
    }

    private fun showShops(shops: List<RepairShop>) {
        // Shops without a distance sort last; for example, distances 3.2, null and 1.0 display as
        // 1.0, 3.2, then the null one.
        adapter.shops = shops.sortedBy { it.distance ?: Double.MAX_VALUE }
        // The empty message depends only on the incoming list being empty, so an empty result
        // shows it and hides nothing else.
        emptyView.visibility = if (shops.isEmpty()) View.VISIBLE else View.GONE
    }

    companion object {
        private const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"
        private const val ARG_LOCATION = "ARG_LOCATION"
        private const val REQUEST_CODE_SHOPS = 1
        /**
         * Radius in kilometres sent with every search.
         */
        private const val SEARCH_RADIUS_KM = 25

        fun newInstance(vehicleId: String, location: Location) = RepairShopsFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_VEHICLE_ID, vehicleId)
                putParcelable(ARG_LOCATION, location)
            }
        }
    }
}
