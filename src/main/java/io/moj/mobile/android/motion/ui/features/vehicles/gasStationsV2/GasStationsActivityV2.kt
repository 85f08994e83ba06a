/*
 * Runs a gas-station screen for one vehicle by swapping a station list, a map and station details
 * in one content container. A plain launch gets a location in its intent and opens the list at
 * once. A smart-fuel notification launch first loads the vehicle, then asks the fuel API on the IO
 * dispatcher for a recommended station and opens its details, or falls back to the list at a
 * derived location. The list and map fragments call onShowMapClicked and onShowListClicked, which
 * keep the search point, radius and zoom in activity fields between swaps.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2

import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.coroutineScope
import androidx.loader.app.LoaderManager
import com.google.android.gms.maps.model.LatLng
import io.moj.java.sdk.model.Vehicle
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.EmptyCallback
import io.moj.mobile.android.motion.data.loader.VehicleLoaderCallbacks
import io.moj.mobile.android.motion.helper.GoogleApiClientHelper
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.list.GasStationsListFragmentV2
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.map.GasStationsMapFragmentV2
import io.moj.mobile.android.motion.ui.quick_stop.GasStationDetailsFragment
import io.moj.mobile.android.motion.util.MapUtils
import io.moj.mobile.android.motion.util.extension.NoContentNetworkException
import io.moj.mobile.android.motion.util.extension.app
import io.moj.mobile.android.motion.util.extension.await
import io.moj.mobile.module.utility.android.view.ToolbarUtils
import io.moj.motion.base.core.model.opis.GasStation
import io.moj.motion.base.util.setupBackNavigationForAccessibility
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.getKoin

class GasStationsActivityV2 : AuthenticatedActivity(), VehicleLoaderCallbacks.Listener {

    /**
     * Set in onCreate before setupDefaultToolbar reads it, so the toolbar call must stay after
     * that assignment.
     */
    private lateinit var vehicleName: String
    private var vehicleId: String? = null
    /**
     * Comes from the intent on a plain launch. The smart-fuel intent carries no location, so it
     * stays null there unless the recommendation fails and handleSmartFuelFlow fills it. A null
     * value gives a null current LatLng to the list and map, and a null location to details.
     */
    private var location: Location? = null
    private var isSmartFuelNotificationOpened: Boolean = false

    //  map data
    private var searchLatLng: LatLng? = null
    /**
     * Search radius in kilometres. It is reset to the unit-based default on every onCreate and
     * replaced by the map's value in onShowListClicked.
     */
    private var searchRadius: Double? = null

    /**
     * Map zoom carried from the map back into the next map: 14 until onShowListClicked stores the
     * map's last value.
     */
    private var cameraZoom = 14f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_toolbar_no_divider)

        //  vehicle detailed information
        vehicleId = intent.getStringExtra(ARG_VEHICLE_ID)
        vehicleName = intent.getStringExtra(ARG_VEHICLE_NAME) ?: getString(R.string.unnamed_vehicle)
        // Null on the smart-fuel path, because newIntentFromNotificationFroSmartFuel puts no
        // location extra.
        location = intent.getParcelableExtra(ARG_VEHICLE_LOCATION)
        isSmartFuelNotificationOpened = intent.getBooleanExtra(ARG_SMART_FUEL_SIGN, false)

        supportActionBar?.elevation = 0f
        setupDefaultToolbar()

        // Fragments are only added on first creation, because after recreation the fragment
        // manager restores them itself. On the smart fuel path the screen is chosen only after the
        // vehicle loads, so the loader is started whenever no fragment has been added yet.
        if (isSmartFuelNotificationOpened) {
            if (supportFragmentManager.findFragmentById(FRAGMENT_CONTAINER) == null)
                LoaderManager.getInstance(this).initLoader(LOADER_ID_VEHICLE,
                    VehicleLoaderCallbacks.newArguments(vehicleId),
                    VehicleLoaderCallbacks.newInstance(this, this))
        } else if (savedInstanceState == null) {
            openGasStationsList()
        }

        // None of these fields is written to saved state, so after recreation the radius and zoom
        // return to their defaults.
        searchRadius = MapUtils.getDefaultSearchRadiusByMeasurementUnitInKM(this)
    }

    /**
     * super runs first so the framework pops the back stack or finishes. Only then is the new top
     * fragment examined. A GasStationsFragmentV2 is shown again because openGasStationDetails hid
     * it, then told about the back press.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        val fragments = supportFragmentManager.fragments
        val fragment = fragments.lastOrNull()

        if (fragment == null) finish()
        else if (fragment is GasStationsFragmentV2) {
            supportFragmentManager.beginTransaction().show(fragment).commit()
            fragment.notifyOnBackPressed()
        }
    }

    /**
     * Vehicle loads only matter on the smart-fuel path; a plain launch never starts this loader.
     */
    override fun onVehicleLoaded(vehicle: Vehicle?) {
        if (isSmartFuelNotificationOpened) handleSmartFuelFlow(vehicle)
    }

    /**
     * The coroutine runs in the lifecycle scope, so it is cancelled with the activity and its UI
     * steps run on the main thread after the IO call returns.
     */
    private fun handleSmartFuelFlow(vehicle: Vehicle?) {
        lifecycle.coroutineScope.launch {
            val station = withContext(Dispatchers.IO) {
                try {
                    // A null sfApi gives a null station, handled the same as no recommendation.
                    // Other failures also fall back to the station list.
                    app.getKoin().get<MojioClient>().sfApi?.getIntelligentFuel(vehicleId)?.await(
                        callback = EmptyCallback(
                            app, javaClass.simpleName, "IntelligentFuel")
                    )
                }
                //  no recommendation available
                catch (e: NoContentNetworkException) {
                    null
                }
                catch (e: CancellationException) {
                    // Rethrown so cancellation ends the coroutine instead of being caught below as
                    // a failed lookup that opens the list.
                    throw e
                }
                catch (e: Exception) {
                    null
                }
            }

            if (station != null)
                // The recommended station's price is shown in its unleaded format.
                openSimpleGasStationDetails(station, station.priceFormatted(GasStationsFilter.Unleaded))
            else {
                //  think that old recommendation is not valid anymore
                val locationFromVehicle = vehicle?.location?.let { location ->
                    val lat = location.lat
                    val lng = location.lng
                    // A vehicle location missing either coordinate counts as no location at all.
                    if (lat != null && lng != null)
                        Location("")
                            .apply {
                                latitude = lat.toDouble()
                                longitude = lng.toDouble()
                            }
                    else null
                }
                // Fallback order: vehicle position, then the last known user location, then a new
                // Location with default coordinates, so the list always gets a non-null location
                // here.
                this@GasStationsActivityV2.location = locationFromVehicle
                    ?: getKoin().get<GoogleApiClientHelper>().lastUserLocation ?: Location("")

                Toast.makeText(this@GasStationsActivityV2,
                    getString(R.string.settings_notifications_smart_fuel_recommendation_obsolete),
                    Toast.LENGTH_LONG).show()
                // Called after location is set, so the list gets the fallback position as both
                // current and search point.
                openGasStationsList()
            }
        }
    }

    private fun setupDefaultToolbar() {
        with(findViewById<Toolbar>(io.moj.motion.data.R.id.toolbar)) {
            ToolbarUtils.setupActionBar(
                this@GasStationsActivityV2,
                this,
                true,
                vehicleName,
                getString(R.string.gas_stations)
            )
            setupBackNavigationForAccessibility(R.attr.bodyTextOneColor)
        }
    }

    /**
     * POP_BACK_STACK_INCLUSIVE removes the named entry and everything above it. If no entry has
     * that name, nothing is popped and the new fragment is simply added.
     */
    private fun addFragmentWithPopBackStack(fragmentToAdd: Fragment, popFragmentName: String?) {
        //  pop selected fragment from back stack, in case if it is in it
        supportFragmentManager.popBackStackImmediate(popFragmentName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        addFragment(FRAGMENT_CONTAINER, fragmentToAdd, false, true)
    }

    /*
     * transaction methods
     */

    fun openGasStationDetails(station: GasStation, displayedPrice: String) {
        // Adds details on top and hides the current top fragment instead of replacing it, so the
        // list or map keeps its state. The back-stack entry is named after the details class, and
        // onBackPressed shows the hidden fragment again. commitAllowingStateLoss lets this run
        // even after state is saved, at the cost of possibly losing the transaction.
        GasStationDetailsFragment.newInstance(location, station, displayedPrice).let { details ->
            supportFragmentManager.beginTransaction()
                .add(FRAGMENT_CONTAINER, details, details.javaClass.simpleName)
                .hide(supportFragmentManager.fragments.last())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(details.javaClass.simpleName)
                .commitAllowingStateLoss()
        }
    }

    fun onShowMapClicked(searchLocation: LatLng?) {
        this.searchLatLng = searchLocation
        //  start fragment
        val currentLocation = location?.let { LatLng(it.latitude, it.longitude) }
        // With no search point given, the map centres on the vehicle location. For example, a null
        // searchLocation and a location at 49.28, -123.12 give a map centred there.
        val searchLatLngFinal = this.searchLatLng ?: currentLocation
        val mapFragment = GasStationsMapFragmentV2.newInstance(
            vehicleId, searchLatLngFinal, currentLocation, searchRadius
                ?: MapUtils.getDefaultSearchRadiusByMeasurementUnitInKM(this), cameraZoom)
        // Pops the list entry so that list and map entries do not pile up on the back stack.
        addFragmentWithPopBackStack(mapFragment, GasStationsListFragmentV2::class.java.simpleName)
    }

    /**
     * Uses the same addFragment call as the list, without hiding or naming a back-stack entry. The
     * smart-fuel path uses it to open details as the first screen.
     */
    fun openSimpleGasStationDetails(station: GasStation, displayedPrice: String) {
        addFragment(FRAGMENT_CONTAINER,
            GasStationDetailsFragment.newInstance(location, station, displayedPrice),
            false, true)
    }

    fun openGasStationsList() {
        //  start fragment
        val currentLocation = location?.let { LatLng(it.latitude, it.longitude) }
        val searchLatLngFinal = this.searchLatLng ?: currentLocation
        // No radius is passed here, unlike onShowListClicked.
        val listFragment = GasStationsListFragmentV2.newInstance(vehicleId, currentLocation, searchLatLngFinal)
        addFragment(FRAGMENT_CONTAINER, listFragment, false, true)
    }

    /**
     * Stores the map's search point, radius and zoom so the next onShowMapClicked reopens the map
     * the same way.
     */
    fun onShowListClicked(searchLocation: LatLng?, searchRadius: Double, cameraZoom: Float) {
        this.searchLatLng = searchLocation
        this.searchRadius = searchRadius
        this.cameraZoom = cameraZoom
        //  start fragment
        val currentLocation = location?.let { LatLng(it.latitude, it.longitude) }
        val searchLatLngFinal = this.searchLatLng ?: currentLocation
        val listFragment = GasStationsListFragmentV2.newInstance(
            vehicleId, currentLocation, searchLatLngFinal, searchRadius)

        // Pops the map entry, mirroring onShowMapClicked.
        addFragmentWithPopBackStack(listFragment, GasStationsMapFragmentV2::class.java.simpleName)
    }

    //  fragment management

    fun isFragmentOnTop(fragment: Fragment): Boolean {
        // Compares with the most recently added fragment in the manager's list.
        return supportFragmentManager.fragments.last() == fragment
    }

    companion object {
        /**
         * Passed to initLoader in onCreate, which starts only on the smart-fuel path.
         */
        private const val LOADER_ID_VEHICLE = 0

        private const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"
        private const val ARG_VEHICLE_NAME = "ARG_VEHICLE_NAME"
        private const val ARG_VEHICLE_LOCATION = "ARG_VEHICLE_LOCATION"
        private const val ARG_SMART_FUEL_SIGN = "ARG_SMART_FUEL_SIGN"

        private val FRAGMENT_CONTAINER = R.id.container_content

        /**
         * Plain launch: the location is required, and the list opens right away.
         */
        fun newIntent(context: Context, vehicleId: String, vehicleName: String,
                      location: Location): Intent {
            return Intent(context, GasStationsActivityV2::class.java).apply {
                putExtra(ARG_VEHICLE_ID, vehicleId)
                putExtra(ARG_VEHICLE_NAME, vehicleName)
                putExtra(ARG_VEHICLE_LOCATION, location)
            }
        }

        /**
         * Smart-fuel launch: there is no location extra, and the flag sends onCreate to the
         * vehicle loader instead of the list.
         */
        fun newIntentFromNotificationFroSmartFuel(context: Context, vehicleId: String,
                                                  vehicleName: String): Intent {
            return Intent(context, GasStationsActivityV2::class.java).apply {
                putExtra(ARG_VEHICLE_ID, vehicleId)
                putExtra(ARG_VEHICLE_NAME, vehicleName)
                putExtra(ARG_SMART_FUEL_SIGN, true)
            }
        }
    }
}
