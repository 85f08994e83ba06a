/*
 * Lists the user's assets and devices, and routes taps on them. Each resume restarts the
 * asset-device loader, restores the option sheet's target link and subscribes to updates; pause
 * unsubscribes. Every loaded map is stored, then posted to the view to refresh the presenter's
 * list and the add-car row. Asset taps and option one go to the hosting AssetSelectorActivity.
 * Option two starts a map share intent, while device taps and the add-car row open onboarding.
 */
package io.moj.mobile.android.motion.ui.home.selector

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.loader.app.LoaderManager
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.loader.AssetDeviceMapLoaderCallbacks
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.ui.onboarding.devices.OnboardingDeviceActivity
import io.moj.mobile.android.motion.ui.settings.devices.list.BaseDevicesListAdapter
import io.moj.mobile.android.motion.ui.settings.devices.list.BaseDevicesListPresenter
import io.moj.mobile.android.motion.ui.settings.devices.list.ListItem
import io.moj.mobile.android.motion.ui.settings.devices.list.VehiclesDevicesListPresenter
import io.moj.mobile.android.motion.util.AssetDeviceUtils
import io.moj.mobile.android.motion.util.LocationUtils
import io.moj.mobile.android.motion.util.MapUtils
import io.moj.mobile.android.motion.util.extension.startIntentForMapActivity
import io.moj.mobile.android.motion.util.extension.subscribeToUpdateService
import io.moj.mobile.android.motion.util.extension.unsubscribeFromUpdateService
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.helper.isBelowMaxDevicesAllowance

class AssetSelectionFragment : BaseFragment(), View.OnClickListener,
    AssetDeviceMapLoaderCallbacks.Listener, BaseDevicesListAdapter.DeviceListListener {

    private lateinit var root: View
    private lateinit var presenter: BaseDevicesListPresenter

    private lateinit var addCarView: View

    /**
     * Stays null until the first load completes. Option one and option two look up assets here and
     * do nothing while it is null.
     */
    private var assetDeviceMap: AssetDeviceMap? = null

    override fun onOptionThreeClicked(asset: ListItem.Asset?, device: ListItem.Device?) {
        super<BaseDevicesListAdapter.DeviceListListener>.onOptionThreeClicked(asset, device)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        root = inflater.inflate(R.layout.fragment_home_asset_selector, container, false)
        // The presenter and addCarView are lateinit, so this must run before any load result
        // arrives. That holds because the loader is only started in onResume.
        presenter = VehiclesDevicesListPresenter(root, this)
        addCarView = root.findViewById(R.id.container_pair_new_car)
        return root
    }

    /**
     * The row is hidden only when a context exists and the device count is not below the
     * allowance. With no context it stays visible. The click listener is set again on every call.
     */
    private fun setAddCarVisibility(
        amountOfDevices: Int
    ) = addCarView.apply {
        setOnClickListener(this@AssetSelectionFragment)
    }.run {
        visibility = if (context != null) {
            if (!context.isBelowMaxDevicesAllowance(amountOfDevices)) View.GONE else View.VISIBLE
        } else {
            View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // restartLoader discards any earlier load under id 0, so every resume queries the data
        // again rather than reusing the last result.
        LoaderManager.getInstance(this)
            .restartLoader(
                LOADER_ID_ASSET_DEVICE_MAP,
                Bundle.EMPTY,
                AssetDeviceMapLoaderCallbacks(
                    requireContext(),
                    this
                )
            )

        // Uses the option sheet's class simple name as the tag, together with request code 101.
        restoreTargetFragment(
            AssetOptionBottomSheetFragment::class.java.simpleName,
            this,
            REQUEST_CODE_EDIT_BOTTOM_FRAGMENT
        )
        subscribeToUpdateService()
    }

    override fun onPause() {
        super.onPause()
        unsubscribeFromUpdateService()
    }

    /**
     * Called whenever the asset device loader produces a new map.
     */
    override fun onAssetDeviceMapLoaded(
        assetDeviceMap: AssetDeviceMap?,
        isFirstLoad: Boolean
    ) {
        this.assetDeviceMap = assetDeviceMap

        val assetHash =
            HashMap<String, Asset>().apply {
                assetDeviceMap?.assets?.forEach { asset ->
                    asset.id?.let {
                        this[it] = asset
                    }
                }
            }

        // Posting defers the UI update to the view's message queue. If the view is gone, view is
        // null and the update is dropped, while the map stored above is kept.
        view?.post {
            // A null map or null device list counts as zero devices, which shows the add-car row
            // unless zero already meets the allowance.
            val amountOfDevices = assetDeviceMap?.devices?.size ?: 0
            setAddCarVisibility(amountOfDevices)
            presenter.displayDevices(assetDeviceMap)
        }
    }

    override fun getBackTappedEvent(): Event {
        return Event.HOME_SCREEN_DEVICE_SELECTOR_BACK_TAPPED
    }

    override fun onClick(view: View) {
        if (view.id == R.id.container_pair_new_car) {
            trackEvent(Event.HOME_SCREEN_DEVICE_SELECTOR_ADD_DEVICE_TAPPED)

            requireContext().let {
                startActivity(OnboardingDeviceActivity.newIntent(it, true))
            }
        }
    }

    override fun onDeviceSelected(device: ListItem.Device, infoOnly: Boolean) {
        context?.let {
            startActivity(OnboardingDeviceActivity.newIntentForPlugIn(it, device.device.imei))
        }
    }

    /**
     * Throws if the asset item has a null id. It does nothing when the host is not an
     * AssetSelectorActivity.
     */
    override fun onAssetSelected(asset: ListItem.Asset) {
        (activity as? AssetSelectorActivity)?.onAssetSelected(asset.asset.id!!)
    }

    override fun onOptionOneClicked(asset: ListItem.Asset?, device: ListItem.Device?) {
        // The item's id must be non-null or this throws. If the map is not loaded or has no asset
        // with that id, no edit is started.
        assetDeviceMap?.let { map ->
            map.getAsset(asset?.asset?.id!!)?.let {
                (activity as? AssetSelectorActivity)?.onVehicleEditClicked(it.id!!)
            }
        }
    }

    override fun onOptionTwoClicked(asset: ListItem.Asset?, device: ListItem.Device?) {
        // The event is tracked whenever the asset is found. Sharing happens only when the name
        // normalizes to non-null and the location passes LocationUtils.isValid; the lat and lng
        // assertions also require both coordinates.
        context?.let { context ->
            val assetModel = assetDeviceMap?.getAsset(asset?.asset?.id!!)?.also {
                trackEvent(Event.HOME_SCREEN_DEVICE_SELECTOR_SHARE_CAR_LOCATION_TAPPED)
            }
            val name = AssetDeviceUtils.normalizeAssetName(context, assetModel)
            if (name != null && LocationUtils.isValid(assetModel?.location)) {
                val intent: Intent =
                    MapUtils.newGoogleMapShareIntent(
                        context,
                        name,
                        assetModel!!.location!!.lat!!.toFloat(),
                        assetModel.location!!.lng!!.toFloat()
                    ).apply {
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    }
                // Reads the fragment's context again instead of the captured one; if it has since
                // become null, nothing is started.
                this@AssetSelectionFragment.context?.startIntentForMapActivity(intent, TAG)
            }
        }
    }

    companion object {
        val TAG = AssetSelectionFragment::class.java.simpleName

        private const val LOADER_ID_ASSET_DEVICE_MAP = 0
        private const val LOADER_ID_GEOFENCES = 1

        /**
         * Passed to restoreTargetFragment for the option sheet in onResume.
         */
        private const val REQUEST_CODE_EDIT_BOTTOM_FRAGMENT = 101

        fun newInstance(): AssetSelectionFragment {
            return AssetSelectionFragment()
        }
    }
}
