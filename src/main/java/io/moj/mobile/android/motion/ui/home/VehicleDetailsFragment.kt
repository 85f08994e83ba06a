/*
 * Shows the home sliding panel for the selected vehicle by relaying LiveData from the
 * activity-shared HomeVM to a HomeGridSlidingPanelPresenter. The presenter is built in
 * onCreateView, so it must exist before the observers set up in executeBindings fire. A
 * selected-asset change first calls onAssetSelected and then updateData, while a device-map change
 * only runs updateData. Pressing the car image placeholder opens CarImageSelectionActivity for the
 * selected vehicle.
 */
package io.moj.mobile.android.motion.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.settings.cars.edit.image.CarImageSelectionActivity
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class VehicleDetailsFragment : HomeBaseMVVMFragment<HomeVM>(), View.OnClickListener,
    HomeSlidingPanelPresenter.OnSlidingPanelEventListener {

    private lateinit var homeSlidingPanelPresenter: HomeGridSlidingPanelPresenter

    /**
     * Koin's sharedViewModel scopes HomeVM to the host activity, so this fragment sees the same
     * selection and trip state as other fragments of that activity.
     */
    override val viewModel: HomeVM by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_sliding_panel, container, false).apply {
            // A click listener makes the root clickable, so its taps are consumed by the empty
            // onClick below.
            setOnClickListener(this@VehicleDetailsFragment)
            homeSlidingPanelPresenter = HomeGridSlidingPanelPresenter(this, this@VehicleDetailsFragment)
        }
    }

    override fun executeBindings(viewModel: HomeVM) {
        super.executeBindings(viewModel)

        // The asset is passed to onAssetSelected before updateData, so the presenter switches
        // asset before its data and image are refreshed.
        viewModel.selectedAsset.observe(this) {
            onAssetChanged()
            updateData()
        }
        viewModel.assetDeviceMap.observe(this) {
            updateData()
        }
        viewModel.panelState.observe(this) {
            homeSlidingPanelPresenter.setPanelState(it)
        }
        viewModel.currentTrip.observe(this) {
            homeSlidingPanelPresenter.currentTrip = it
        }
        // Null trip emissions are ignored and the presenter is not notified.
        viewModel.onTripCompleted.observe(this) { trip ->
            trip?.let {
                homeSlidingPanelPresenter.onTripCompleted(it)
            }
        }
    }

    private fun onAssetChanged() {
        // The device is looked up by the selected asset's id; a missing map or asset leaves it
        // null.
        homeSlidingPanelPresenter.onAssetSelected(
            asset = viewModel.selectedAsset.value,
            device = viewModel.assetDeviceMap.value?.getDeviceWithAssetId(viewModel.selectedAsset.value?.id)
        )
    }

    private fun updateData() {
        // With no selected asset the device is forced to null, so an asset-less update never
        // carries a stale device.
        homeSlidingPanelPresenter.updateData(
            asset = viewModel.selectedAsset.value,
            device = if (viewModel.selectedAsset.value != null)
                viewModel.assetDeviceMap.value?.getDeviceWithAssetId(viewModel.selectedAsset.value?.id) else null
        )
        homeSlidingPanelPresenter.refreshVehicleImage()
    }

    override fun fragmentManager() = this.parentFragmentManager

    override fun onCarImagePlaceholderPressed() {
        // Nothing starts when the fragment has no context or the selected asset has no vehicle id.
        context?.let { context ->
            val vehicleId = viewModel.selectedAsset.value?.vehicle?.vehicle?.id ?: return
            startActivity(CarImageSelectionActivity.newIntent(context, vehicleId))
        }
    }

    override fun onClick(view: View?) {}

    companion object {
        const val TAG = "VEHICLE_DETAILS_BOTTOM_SHEET_DIALOG_FRAGMENT_TAG"
    }

}
