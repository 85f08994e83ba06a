/*
 * Drives the home screen's sliding panel: it fills the title, offline mark, last-updated text,
 * address subtitle and signal icon views, and hosts an overview fragment in the pager container.
 * Callers push the selected asset and device through setSelectedAsset or updateData. The first
 * non-null asset adds the overview fragment, and later changes go to that fragment, found by tag
 * through the listener's fragment manager. setSubtitle(asset) refreshes the texts and re-arms a
 * one-minute refresher whose callback calls setSubtitle again, so the texts keep updating until
 * onStop cancels it. Addresses missing from vehicle data are reverse-geocoded asynchronously and
 * delivered back through onReverseGeocodeCompleted.
 */
package io.moj.mobile.android.motion.ui.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.model.LatLng
import io.moj.java.sdk.model.Mojio
import io.moj.java.sdk.model.Trip
import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.enums.UnnamedRoadTranslation
import io.moj.java.sdk.model.values.CellularRadio
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.android.motion.data.model.DecoratedVehicle
import io.moj.mobile.android.motion.data.model.Device
import io.moj.mobile.android.motion.task.ReverseGeocoderAsyncTask
import io.moj.mobile.android.motion.ui.features.common.overview.OverviewFragment
import io.moj.mobile.android.motion.ui.features.common.overview.OverviewScreen
import io.moj.mobile.android.motion.util.AssetDeviceUtils
import io.moj.mobile.android.motion.util.LocationUtils
import io.moj.mobile.android.motion.util.VehicleUtils
import io.moj.mobile.android.motion.util.extension.getBrandedDashboardAddress
import io.moj.mobile.module.utility.android.common.TimeUtils
import io.moj.motion.base.core.model.vehicles.VehicleState

open class HomeSlidingPanelPresenter(
    root: View,
    protected val listener: OnSlidingPanelEventListener
) : ViewPager.OnPageChangeListener, SlidingRefresherCallback, ReverseGeocoderAsyncTask.Listener {

    protected val context = root.context!!
    private val titleTextView: TextView = root.findViewById(R.id.txt_title)
    protected val titleOfflineTextView: TextView = root.findViewById(R.id.txt_title_offline_mark)
    protected val lastUpdatedTextView: TextView = root.findViewById(R.id.txt_title_last_updated)
    protected val subtitleTextView: TextView = root.findViewById(R.id.txt_overview_address)
    protected val signalStrengthImageView = root.findViewById<ImageView>(R.id.signal_strength_icon)
    protected val signalStrengthBackgroundImageView = root.findViewById<ImageView>(R.id.signal_strength_backgr_icon)
    private val pagerContentContainer: View = root.findViewById(R.id.container_pager_content)

    /**
     * The presenter is its own refresher callback; the refresher holds it only through weak, so a
     * pending post does not keep it reachable.
     */
    protected val descriptionPanelRefresher = SlidingPanelRefresher(this)
    /**
     * Set once and never cleared, so the overview fragment is added at most once per presenter.
     */
    private var overviewShown: Boolean = false
    protected var device: Device? = null
    /**
     * The setter runs showOverview, so the first assignment of a non-null asset adds the overview
     * fragment using whatever device is set at that moment.
     */
    protected var asset: Asset? = null
        set(value) {
            field = value
            showOverview()
        }

    /**
     * Looked up on every access; null while there is no fragment manager, no fragment with that
     * tag, or the fragment is not an OverviewScreen.
     */
    private val overviewScreen: OverviewScreen?
        get() = listener.fragmentManager()?.findFragmentByTag(OverviewFragment.TAG) as? OverviewScreen

    interface OnSlidingPanelEventListener {
        fun onCarImagePlaceholderPressed()

        fun fragmentManager(): FragmentManager?
    }

    fun setSelectedAsset(asset: Asset?, device: Device?)
    {
        // Device is assigned before asset because the asset setter may create the fragment from
        // device's id.
        this.device = device
        this.asset = asset

        asset?.let {
            // The asset must have an id here; a null id throws.
            overviewScreen?.onAssetChanged(it.id!!, device?.id)
        }
    }

    fun updateData(asset: Asset?, device: Device?) {
        // Assets without an id are ignored, leaving every view with its previous content.
        if (asset?.id == null) return

        this.asset = asset
        this.device = device

        overviewScreen?.onAssetChanged(asset.id!!, device?.id)
        setTitle(asset)
        setSubtitle(asset)
        setStatusLevelIcon(asset)
        setSignalStrengthLevelIcon(device?.mojio, asset.vehicle?.vehicle)
    }

    private fun showOverview() {
        if (overviewShown || asset == null) return

        overviewShown = true
        addFragment(OverviewFragment.newInstance(asset!!.id!!, device?.id), OverviewFragment.TAG)
    }

    fun onTripCompleted(vehicleId: String) {
        overviewScreen?.onTripCompleted(vehicleId)
    }

    fun onStop() {
        descriptionPanelRefresher.resetCallbacks()
    }

    fun setSubtitle(subtitleStr: String?) {
        // Null and unchanged text are skipped, so the view is only written when the address really
        // differs.
        if (subtitleStr != null && subtitleTextView.text.toString() != subtitleStr) {
            subtitleTextView.text = subtitleStr
        }
    }

    open fun setSubtitle(asset: Asset?) {
        asset ?: return

        val subtitle = AssetDeviceUtils.getSubtitleText(context, asset, device, currentTrip)
        // For an unplugged vehicle the subtitle keeps its previous text.
        if (!VehicleUtils.isAssetVehicleUnplugged(asset) && subtitle != null) {
            setSubtitle(subtitle)
        }

        val vehicleState: VehicleState? = VehicleState.fromVehicle(asset.vehicle?.vehicle)

        // Without a vehicle no offline mark is shown. The offline mark needs both staleness and an
        // offline state; a stale vehicle that is driving or parked shows no mark.
        if (asset.vehicle?.vehicle?.let { VehicleUtils.isStaleOffline(context, it) } == true &&
                (vehicleState == VehicleState.OFFLINE || vehicleState == VehicleState.DRIVING_BUT_OFFLINE)) {
            titleOfflineTextView.visibility = View.VISIBLE
            titleOfflineTextView.setText(R.string.vehicle_state_offline_with_divider)
        } else {
            titleOfflineTextView.visibility = View.GONE
        }

        // A missing last contact time falls back to 0L.
        val lastUpdatedText = TimeUtils.getRelativeTimeSpanString(context, asset.vehicle?.vehicle?.lastContactTime ?: 0L)
        lastUpdatedTextView.text = context.getString(R.string.home_bottom_last_updated, lastUpdatedText)

        // Each call cancels any pending refresh and schedules a new one a minute out;
        // updateSlidingPanel calls back into this method, so it keeps re-arming itself.
        descriptionPanelRefresher.invoke()
    }

    override fun updateSlidingPanel() {
        setSubtitle(asset)
    }

    /**
     * latLng is not used, and a null address leaves the subtitle as it was.
     */
    override fun onReverseGeocodeCompleted(address: String?, latLng: LatLng?) {
        if (address != null) {
            setSubtitle(address)
        }
    }

    private fun setTitle(asset: Asset?) {
        asset ?: return

        val text = VehicleUtils.normalizeVehicleName(context, asset.vehicle?.vehicle)
        titleTextView.text = text
    }

    protected open fun setStatusLevelIcon(asset: Asset?) {}

    protected open fun setSignalStrengthLevelIcon(mojio: Mojio?, vehicle: Vehicle?) {
        // The strength icon is shown only in syncing, driving or parked states, while its
        // background is made visible in every case.
        val connectedToCarVisibility = VehicleUtils.isSyncingState(vehicle) || VehicleUtils.isDrivingState(vehicle) || VehicleUtils.isParkedState(vehicle)
        val signalStrength = AssetDeviceUtils.getSignalStatus(mojio)
        if (connectedToCarVisibility) {
            signalStrengthImageView.setImageResource(getImageFromSignalStrength(signalStrength))
            signalStrengthImageView.visibility = View.VISIBLE
        } else {
            signalStrengthImageView.visibility = View.GONE
        }

        signalStrengthBackgroundImageView.visibility = View.VISIBLE
    }

    open fun refreshVehicleImage() {}

    /**
     * A null status, or any status other than the three listed, maps to the syncing icon.
     */
    private fun getImageFromSignalStrength(signalStrength: CellularRadio.SignalStatus?) = when (signalStrength) {
        CellularRadio.SignalStatus.FULL -> R.drawable.ic_signal_strength_full
        CellularRadio.SignalStatus.GOOD -> R.drawable.ic_signal_strength_good
        CellularRadio.SignalStatus.MODERATE -> R.drawable.ic_signal_strength_moderate
        else -> R.drawable.ic_signal_strength_syncing
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {}

    protected fun showBackground(panelState: Int) {
        // Any state other than 1 refreshes the subtitle and status icon; state 1 leaves them
        // untouched.
        if (panelState != 1) {
            setSubtitle(asset)
            setStatusLevelIcon(asset)
        }
    }

    /**
     * The container becomes visible even when no fragment manager is available. Replace swaps out
     * any fragment already in the container, and commitAllowingStateLoss lets the commit run after
     * state is saved, at the cost of losing it on restore.
     */
    private fun addFragment(fragment: Fragment, tag: String? = fragment::class.java.simpleName) {
        pagerContentContainer.visibility = View.VISIBLE
        listener.fragmentManager()
                ?.beginTransaction()
                ?.replace(R.id.container_pager_content, fragment, tag)
                ?.commitAllowingStateLoss()
    }

    fun getLocationSubtitleFromCurrentVehicleAndTrip(): String? {
        return getLocationSubtitleFromTrip(asset?.vehicle, currentTrip)
    }

    /**
     * Driving with a vehicle trip uses the passed trip's start address; for example, if
     * currentTrip is null, it yields the unknown location string. Driving without a vehicle trip
     * formats the vehicle's own address with the same start-trip template. Any other state returns
     * the vehicle address, or null after starting a reverse geocode.
     */
    protected fun getLocationSubtitleFromTrip(vehicle: DecoratedVehicle?, currentTrip: Trip?): String? {
        val vehicleState: VehicleState? = VehicleState.fromVehicle(vehicle?.vehicle)
        when (vehicleState) {
            VehicleState.DRIVING -> {
                val trip = vehicle?.vehicle?.currentTrip
                if (trip != null) {
                    val displayStartAddress = currentTrip
                            ?.startLocation
                            ?.address
                            ?.getBrandedDashboardAddress(context)
                            ?: return context.getString(R.string.unknown_location)

                    return context.getString(R.string.vehicle_start_trip_location, displayStartAddress)
                } else {
                    val displayStartAddress = vehicle?.vehicle?.location?.address?.getBrandedDashboardAddress(context)
                    return if (displayStartAddress != null) {
                        context.getString(R.string.vehicle_start_trip_location, displayStartAddress)
                    } else {
                        context.getString(R.string.unknown_location)
                    }
                }
            }
            else -> {
                return vehicle?.vehicle?.location?.address?.getBrandedDashboardAddress(context)?.let {
                    UnnamedRoadTranslation.replaceAnyUnnamedRoadWithLocalizedString(it)
                } ?: let {
                    // No known address: resolve it asynchronously, the result arrives in onReverseGeocodeCompleted
                    ReverseGeocoderAsyncTask(this, context, LocationUtils.fromMojioLocation(vehicle?.vehicle?.location)?.toLatLng()).execute()
                    null
                }
            }
        }
    }

    /**
     * The setter refreshes the subtitle for the current asset, because getSubtitleText takes the
     * current trip into account.
     */
    var currentTrip: Trip? = null
        set(value) {
            field = value
            asset?.let { setSubtitle(it) }
        }

    fun onPanelExpanded() {
        overviewScreen?.onPanelExpanded()
    }
}
