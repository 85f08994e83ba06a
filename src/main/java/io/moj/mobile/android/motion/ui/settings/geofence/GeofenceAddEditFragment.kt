/*
 * Runs the screen that creates a geofence or edits an existing one. The screen starts in LOCATION
 * and moves to DETAILS in two cases: when an edited geofence loads with both coordinates, or when
 * the location picker returns a place. invalidate shows the name and radius controls and enables
 * saving for DETAILS. The map callback, the loaded geofence, the picker result and the seek bar
 * all end in drawRegion. It draws only once the map is ready and the region has coordinates, so
 * these can arrive in any order. Saving sends a create or an update, depending on whether a
 * geofence id was passed. It then refreshes the stored geofences and leaves the screen.
 */
package io.moj.mobile.android.motion.ui.settings.geofence

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.loader.app.LoaderManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import io.moj.java.sdk.model.response.ListResponse
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.DataPersistingCallback
import io.moj.mobile.android.motion.data.loader.AssetDeviceMapLoaderCallbacks
import io.moj.mobile.android.motion.data.loader.GeofenceLoaderCallback
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.data.model.Geofence
import io.moj.mobile.android.motion.helper.GoogleApiClientHelper
import io.moj.mobile.android.motion.ui.shared.addressPicker.LocationPickerDialogFragment
import io.moj.mobile.module.utility.android.extension.TAG
import org.koin.android.ext.android.getKoin
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Creates a geofence or edits one: first the place (picked with the location picker), then the
 * name and the radius; the map shows the circle. The geofence watches all of the user's vehicles.
 */
class GeofenceAddEditFragment : GeofenceFragment(), GeofenceLoaderCallback.Listener,
    AssetDeviceMapLoaderCallbacks.Listener {

    /**
     * LOCATION: the place is chosen. DETAILS: the name and radius of the chosen place are set.
     */
    enum class StateGeofenceScreen {
        LOCATION,
        DETAILS
    }

    /**
     * Null means add mode; it picks the title, whether the geofence loader runs, and whether
     * saving creates or updates.
     */
    private var geofenceId: String? = null
    private var isOnboarding = false
    /**
     * Replaced by the loaded geofence in edit mode, then changed in place by the picker result and
     * by syncData before being sent.
     */
    private var geofence = Geofence()
    /**
     * Ids of every stored asset that has an id; used as the geofence's asset list on save when it
     * has none.
     */
    private var assetIds: List<String> = emptyList()
    /**
     * The first stored asset that has both coordinates; offered to the location picker, and null
     * when no asset qualifies.
     */
    private var vehicleId: String? = null
    private var vehicleLocation: LatLng? = null

    private lateinit var addressEditText: EditText
    private lateinit var locationTextView: TextView
    private lateinit var detailsContainer: View
    private lateinit var nameEditText: EditText
    private lateinit var radiusSeekBar: SeekBar
    private lateinit var radiusTextView: TextView
    private lateinit var saveButton: Button

    /**
     * Its initial camera is only used when the map fragment is first created; the value is written
     * back in onSaveInstanceState.
     */
    private lateinit var mapConfiguration: GeofenceEditMapConfiguration
    private var map: GoogleMap? = null
    private var circle: Circle? = null

    /**
     * Setting this goes through GeofenceAddEditScreenObservable, which is given this fragment; the
     * starting state is LOCATION.
     */
    private var screenState: StateGeofenceScreen by GeofenceAddEditScreenObservable(StateGeofenceScreen.LOCATION, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        geofenceId = arguments?.getString(ARG_GEOFENCE_ID)
        isOnboarding = arguments?.getBoolean(ARG_IS_ONBOARDING) ?: false
        // Saved state wins, so a rotation keeps the camera; when lastUserLatLng is null the
        // configuration has no initial camera and the map opens at its own default.
        mapConfiguration = savedInstanceState?.getParcelable(STATE_MAP_CONFIGURATION)
            ?: GeofenceEditMapConfiguration.Builder().initialCamera(getKoin().get<GoogleApiClientHelper>().lastUserLatLng).build()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The map opens where it was left.
        val camera = map?.cameraPosition?.target ?: mapConfiguration.initialCamera
        // When the map never became ready, the earlier initial camera is saved again rather than
        // lost.
        outState.putParcelable(STATE_MAP_CONFIGURATION, mapConfiguration.edit().initialCamera(camera).build())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_geofence_add_edit, container, false)
        setTitle(getString(if (geofenceId == null) R.string.geofence_add_title else R.string.geofence_edit_title))

        addressEditText = view.findViewById(R.id.edit_address)
        locationTextView = view.findViewById(R.id.txt_location)
        detailsContainer = view.findViewById(R.id.container_details)
        nameEditText = view.findViewById(R.id.edit_name)
        radiusSeekBar = view.findViewById(R.id.seek_radius)
        radiusTextView = view.findViewById(R.id.txt_radius)
        saveButton = view.findViewById(R.id.btn_save)

        view.findViewById<View>(R.id.btn_search_address).setOnClickListener { searchAddress() }
        val mapFragment = childFragmentManager.findFragmentById(R.id.container_map) as? SupportMapFragment
            ?: SupportMapFragment.newInstance(GoogleMapOptions().apply {
                // A camera position is set only when an initial camera exists.
                mapConfiguration.initialCamera?.let { camera(CameraPosition.fromLatLngZoom(it, MAP_ZOOM)) }
            }).also { childFragmentManager.beginTransaction().replace(R.id.container_map, it).commit() }
        mapFragment.getMapAsync { googleMap ->
            map = googleMap
            drawRegion()
        }
        // The seek bar counts from 0, so its progress is an offset above MIN_RADIUS_METRES: max is
        // 5000 − 100 = 4900, and progress 400 means 500 metres.
        radiusSeekBar.max = MAX_RADIUS_METRES - MIN_RADIUS_METRES
        radiusSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = showRadius()
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // This default is set each time the view is built; a geofence loaded later overrides it in
        // onGeofenceLoaded.
        radiusSeekBar.progress = DEFAULT_RADIUS_METRES - MIN_RADIUS_METRES
        // Called directly as well, so the label is filled even when setting the progress does not
        // fire the listener, as when the value is unchanged.
        showRadius()
        // The button stays disabled until invalidate sees DETAILS.
        saveButton.setOnClickListener { syncData(REQUEST_CODE_API_SAVE) }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val loaderManager = LoaderManager.getInstance(this)
        loaderManager.initLoader(LOADER_ID_ASSET_DEVICE_MAP, Bundle.EMPTY, AssetDeviceMapLoaderCallbacks(requireContext(), this))
        // The geofence loader runs only in edit mode; in add mode the screen waits for a picked
        // place.
        geofenceId?.let {
            loaderManager.initLoader(LOADER_ID_GEOFENCE, GeofenceLoaderCallback.newArguments(it), GeofenceLoaderCallback.newInstance(requireContext(), this))
        }
        // Views exist by now, so this is the first call that gets past the guard in invalidate and
        // applies the current state to them.
        invalidate(screenState)
    }

    override fun onGeofenceLoaded(geofence: Geofence?) {
        // A null result leaves the screen as it is, in LOCATION unless a place was already picked.
        geofence ?: return
        this.geofence = geofence
        nameEditText.setText(geofence.name)
        // The stored radius is turned back into a seek bar offset: 1200.0 metres gives progress
        // 1100.
        geofence.region?.radius?.let { radiusSeekBar.progress = it.toInt() - MIN_RADIUS_METRES }
        val region = geofence.region
        // Only a region with both coordinates skips the picking step; without them the user must
        // pick a place first.
        if (region?.lat != null && region.lng != null) {
            locationTextView.text = getString(R.string.geofence_location_format, region.lat, region.lng)
            screenState = StateGeofenceScreen.DETAILS
            drawRegion()
        }
    }

    override fun onAssetDeviceMapLoaded(assetDeviceMap: AssetDeviceMap?, isFirstLoad: Boolean) {
        assetIds = assetDeviceMap?.assets?.mapNotNull { it.id } ?: emptyList()
        // The first asset with both coordinates becomes the vehicle offered in the picker; when no
        // asset has both, both fields become null.
        val asset = assetDeviceMap?.assets?.firstOrNull { it.location?.lat != null && it.location?.lng != null }
        vehicleId = asset?.id
        vehicleLocation = asset?.location?.let { LatLng(it.lat.toDouble(), it.lng.toDouble()) }
    }

    /**
     * Shows the part of the screen that belongs to the state; called on every state change.
     */
    fun invalidate(state: StateGeofenceScreen) {
        // Returns quietly when the views are not built yet; onActivityCreated applies the state
        // again once they are.
        if (!::detailsContainer.isInitialized) return
        detailsContainer.visibility = if (state == StateGeofenceScreen.DETAILS) View.VISIBLE else View.GONE
        saveButton.isEnabled = state == StateGeofenceScreen.DETAILS
    }

    private fun showRadius() {
        // The label shows metres, the offset plus the minimum: progress 0 shows 100.
        radiusTextView.text = getString(R.string.geofence_radius_format, radiusSeekBar.progress + MIN_RADIUS_METRES)
        drawRegion()
    }

    /** Shows the chosen place on the map: the circle of the radius set, in the middle. */
    private fun drawRegion() {
        val map = map ?: return
        val region = geofence.region ?: return
        // Either `?: return` leaves drawRegion when that coordinate is missing, so no circle is
        // drawn for a half-filled region.
        val center = LatLng(region.lat ?: return, region.lng ?: return)
        val radius = (radiusSeekBar.progress + MIN_RADIUS_METRES).toDouble()
        // Removing the last circle keeps one circle on the map as the seek bar moves.
        circle?.remove()
        circle = map.addCircle(CircleOptions().center(center).radius(radius))
        // The camera recentres on every redraw, including each seek bar step.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, MAP_ZOOM))
    }

    /**
     * Opens the location picker (its recent searches kept by the activity, a SearchHistoryRepository)
     * around the user, else the first vehicle; the vehicle's place is offered too.
     */
    private fun searchAddress() {
        val vehicleLocation = vehicleLocation
        val userLocation = getKoin().get<GoogleApiClientHelper>().lastUserLatLng
        LocationPickerDialogFragment.newInstance(
            userLocation = userLocation,
            vehicleLocation = vehicleLocation,
            centerLocation = userLocation ?: vehicleLocation ?: LatLng(0.0, 0.0),
            vehicleId = vehicleId,
            showGasStationOptions = false,
            searchString = addressEditText.text.toString().trim().ifEmpty { null }
        ).apply {
            // The target fragment and request code route the picker's result back to
            // onActivityResult below.
            setTargetFragment(this@GeofenceAddEditFragment, REQUEST_CODE_PICK_LOCATION)
        }.show(parentFragmentManager, LocationPickerDialogFragment.TAG)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The location is read first; a result with another request code, a non-OK code or no
        // location goes to super unchanged.
        val latLng = LocationPickerDialogFragment.getLocationFromResultBundle(data)
        if (requestCode != REQUEST_CODE_PICK_LOCATION || resultCode != Activity.RESULT_OK || latLng == null) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        val address = LocationPickerDialogFragment.getAddressFromResultBundle(data)
        // An existing region is kept so its radius and other fields survive; only the coordinates
        // are replaced.
        val region = geofence.region ?: Geofence.Region()
        region.lat = latLng.latitude
        region.lng = latLng.longitude
        geofence.region = region
        addressEditText.setText(address)
        // Without an address the coordinates are shown instead.
        locationTextView.text = address ?: getString(R.string.geofence_location_format, latLng.latitude, latLng.longitude)
        if (nameEditText.text.isNullOrBlank()) {
            // The name is filled only when blank, using the text before the first comma: "A, B"
            // gives "A", and an address with no comma is used whole.
            nameEditText.setText(address?.substringBefore(","))
        }
        screenState = StateGeofenceScreen.DETAILS
        drawRegion()
    }

    override fun syncData(requestCode: Int) {
        when (requestCode) {
            REQUEST_CODE_API_SAVE -> {
                // Without an API client, saving does nothing and no progress is shown.
                val v2Api = getKoin().get<MojioClient>().v2Api ?: return
                // A blank name is saved as the default name string.
                geofence.name = nameEditText.text.toString().trim().ifEmpty { getString(R.string.geofence_default_name) }
                geofence.region = (geofence.region ?: Geofence.Region()).apply {
                    // The radius is read from the seek bar only at save time, so moving it earlier
                    // changes only the drawn circle.
                    radius = (radiusSeekBar.progress + MIN_RADIUS_METRES).toDouble()
                }
                // An edited geofence keeps its own asset list; only a missing or empty list is
                // filled with all stored assets.
                if (geofence.assetIds.isNullOrEmpty()) {
                    geofence.assetIds = assetIds
                }
                dialogHelper?.showProgress(R.string.saving)
                val id = geofenceId
                // The geofence id passed in decides between create and update.
                val call = if (id == null) v2Api.createGeofence(geofence) else v2Api.updateGeofence(id, geofence)
                call.enqueue(object : Callback<Geofence> {
                    override fun onResponse(call: Call<Geofence>, response: Response<Geofence>) {
                        // An HTTP error and a network failure both show the same retry error with
                        // the save request code.
                        if (response.isSuccessful) onSaved() else dialogHelper?.showRetryError(true, REQUEST_CODE_API_SAVE)
                    }

                    override fun onFailure(call: Call<Geofence>, t: Throwable) {
                        dialogHelper?.showRetryError(true, REQUEST_CODE_API_SAVE)
                    }
                })
            }
            else -> super.syncData(requestCode)
        }
    }

    private fun onSaved() {
        dialogHelper?.dismissProgress()
        // The stored geofences are refreshed so the list and the map show the change.
        getKoin().get<MojioClient>().v2Api?.getGeofences()
            ?.enqueue(DataPersistingCallback<ListResponse<Geofence>>(context, TAG, "GetGeofences").withDelete(Geofence::class.java))
        // The answer can come after the fragment is removed; parentFragmentManager would throw
        // then, so navigation is skipped.
        if (!isAdded) return
        // Going back needs a back stack entry and no onboarding; otherwise the activity opens the
        // geofence list in place of this screen.
        if (parentFragmentManager.backStackEntryCount > 0 && !isOnboarding) {
            parentFragmentManager.popBackStack()
        } else {
            geofenceActivity?.launchGeofenceList()
        }
    }

    companion object {
        private const val ARG_GEOFENCE_ID = "ARG_GEOFENCE_ID"
        private const val ARG_IS_ONBOARDING = "ARG_IS_ONBOARDING"
        private const val LOADER_ID_GEOFENCE = 0
        private const val LOADER_ID_ASSET_DEVICE_MAP = 1
        private const val REQUEST_CODE_API_SAVE = 0
        private const val REQUEST_CODE_PICK_LOCATION = 1

        /**
         * The radius range in metres; the seek bar covers it as offsets from the minimum.
         */
        private const val MIN_RADIUS_METRES = 100
        private const val MAX_RADIUS_METRES = 5000
        private const val DEFAULT_RADIUS_METRES = 500
        private const val MAP_ZOOM = 14f
        private const val STATE_MAP_CONFIGURATION = "STATE_MAP_CONFIGURATION"

        /**
         * Add mode: no geofence id is stored, so geofenceId stays null.
         */
        fun newInstanceForAddGeofence(isOnboarding: Boolean): GeofenceAddEditFragment {
            return GeofenceAddEditFragment().apply {
                arguments = Bundle().apply { putBoolean(ARG_IS_ONBOARDING, isOnboarding) }
            }
        }

        /**
         * Edit mode: the id selects the geofence loader and the update call.
         */
        fun newInstanceForEditGeofence(geofenceId: String): GeofenceAddEditFragment {
            return GeofenceAddEditFragment().apply {
                arguments = Bundle().apply { putString(ARG_GEOFENCE_ID, geofenceId) }
            }
        }
    }
}
