/*
 * Shows one repair shop's details. The shop arrives as JSON in the arguments, and its details are
 * fetched when the view is created. syncData loads the details in a view-scoped coroutine and
 * passes them, with the shop, to RepairShopDetailsPresenter. The fragment is the presenter's click
 * listener, and the call button dials the phone number from the loaded details. Until a load
 * succeeds, details is null and the call button does nothing.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.repairShops.details

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.repository.repairShops.RepairShopsRepository
import io.moj.mobile.android.motion.migration.domain.model.Result
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.data.model.repairshops.RepairShop
import io.moj.motion.data.model.repairshops.RepairShopDetails
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get

/**
 * The details of one repair shop (phone, hours, amenities, photos), fetched when the screen
 * opens. The call button dials the shop.
 */
class RepairShopsDetailsFragment : BaseFragment(), View.OnClickListener {

    private lateinit var repairShop: RepairShop
    private lateinit var presenter: RepairShopDetailsPresenter
    private var details: RepairShopDetails? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reverses newInstance's Gson serialisation. A missing argument or JSON that does not
        // parse fails here, before any view exists.
        repairShop = Gson().fromJson(requireArguments().getString(ARG_REPAIR_SHOP), RepairShop::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_repair_shop_details, container, false)
        // The presenter gets the child fragment manager and this fragment as click listener, so
        // onClick receives its button taps.
        presenter = RepairShopDetailsPresenter(view, childFragmentManager, this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? AuthenticatedActivity)?.setToolbarTitle(repairShop.name)
        syncData(REQUEST_CODE_DETAILS)
    }

    override fun syncData(requestCode: Int) {
        if (requestCode != REQUEST_CODE_DETAILS) return
        dialogHelper?.showProgress(R.string.loading)
        viewLifecycleOwner.lifecycleScope.launch {
            // An exception is turned into null, so it takes the same error branch as a non-success
            // result.
            val result = try {
                get<RepairShopsRepository>().getRepairShopDetails(repairShop.id)
            } catch (e: Exception) {
                null
            }
            dialogHelper?.dismissProgress()
            when (result) {
                is Result.Success -> {
                    // A success with no body still redraws, using empty details, so the shop's own
                    // fields stay on screen.
                    val shopDetails = result.value ?: RepairShopDetails()
                    details = shopDetails
                    presenter.setShopInfo(shopDetails, repairShop)
                }
                else -> dialogHelper?.showNetworkError(true, REQUEST_CODE_DETAILS)
            }
        }
    }

    /**
     * Only the schedule button is handled; taps on other views are ignored.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.btn_call_to_schedule) {
            // With no loaded details or no phone number, the tap does nothing.
            val phone = details?.phone ?: return
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
        }
    }

    companion object {
        private const val ARG_REPAIR_SHOP = "ARG_REPAIR_SHOP"
        /**
         * Passed to showNetworkError so a retry comes back through syncData with this code.
         */
        private const val REQUEST_CODE_DETAILS = 1

        fun newInstance(repairShop: RepairShop) = RepairShopsDetailsFragment().apply {
            arguments = Bundle().apply { putString(ARG_REPAIR_SHOP, Gson().toJson(repairShop)) }
        }
    }
}
