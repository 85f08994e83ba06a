/*
 * Lets the user pick a location from their own position, a vehicle's position, saved search
 * history or Google Places autocomplete, and returns it as an Intent result holding a LatLng, an
 * address and the last search text. onCreate reads the fragment arguments before onCreateDialog
 * builds the views, and onShow then focuses the search box. Typed text goes through a debounced
 * watcher to an autocomplete request biased by centerLocation. The predictions are then resolved
 * in a batch near the user or vehicle location and shown in the dropdown. Picking a dropdown item
 * fetches the full Place, stores it in history and finishes. The user and vehicle rows are
 * resolved through reverse geocoding instead. Each of the three coroutine jobs is cancelled before
 * it is replaced and again in onDestroyView, so only the newest request of each kind can deliver a
 * callback.
 */
package io.moj.mobile.android.motion.ui.shared.addressPicker

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place

import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.feature.places.PlacesRepository
import io.moj.mobile.android.motion.data.feature.places.WrappedAutocompletePrediction
import io.moj.mobile.android.motion.data.loader.DecoratedVehicleLoader
import io.moj.mobile.android.motion.data.model.DecoratedVehicle
import io.moj.mobile.android.motion.data.model.PlaceWrapper
import io.moj.mobile.android.motion.task.ReverseGeocoderAsyncTask
import io.moj.mobile.android.motion.ui.shared.AlertDialogFragment
import io.moj.mobile.android.motion.ui.shared.ResultDialogFragment
import io.moj.mobile.android.motion.ui.widget.DividerItemDecoration
import io.moj.mobile.android.motion.ui.widget.QueueableTextWatcher
import io.moj.mobile.android.motion.util.LocationUtils
import io.moj.mobile.android.motion.util.VehicleUtils
import io.moj.mobile.module.utility.android.extension.resolveColorAttr
import io.moj.mobile.module.utility.android.os.PermissionUtils
import io.moj.mobile.module.utility.android.view.ViewUtils
import io.moj.motion.base.analytics.Screen
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.setupBackNavigationForAccessibility

import java.util.Deque
import java.util.concurrent.LinkedBlockingDeque

import kotlinx.coroutines.Job

/**
 * A dialog fragment which presents a list of user and vehicle locations as well as a free form
 * auto complete text entry to find locations.
 *
 * Upon selecting a location, the location details are delivered as a result. Use one of the
 * utility methods of the companion to get the individual extras of the result.
 * */
class LocationPickerDialogFragment : ResultDialogFragment(), View.OnClickListener,
    DialogInterface.OnShowListener, HistorySearchAdapter.OnHistoryItemClicked,
    HistorySearchAdapter.OnMoreItemClicked, PlacesRepository.PlacesRepositoryListener,
    ReverseGeocoderAsyncTask.Listener {
    override val screen: Screen? = null

    /**
     * Both adapters are created in onCreateDialog and stay null before it, so every callback
     * reaches them through safe calls.
     */
    private var historySearchAdapter: HistorySearchAdapter? = null
    private var editTextAdapter: AddressAutoCompleteAdapter? = null

    /**
     * Set in onCreateDialog. The click and result callbacks that use these only fire after the
     * dialog exists.
     */
    private lateinit var historyViewModel: HistoryViewModel
    private lateinit var placesRepository: PlacesRepository

    /**
     * Fixed when the fragment is created, from its arguments. userLocation backs the "my location"
     * row and is the first choice for biasing batch place lookups.
     */
    private var userLocation: LatLng? = null
    /**
     * Biases autocomplete queries. While it is null the text watcher never starts a prediction
     * request.
     */
    private var centerLocation: LatLng? = null
    /**
     * Backs the vehicle row, which is hidden when this is null. It is also the fallback bias when
     * userLocation is null.
     */
    private var vehicleLocation: LatLng? = null

    private var gotoAgainTextView: TextView? = null
    private var userContainer: View? = null
    private var editText: AutoCompleteTextView? = null
    /**
     * When false, the gas station options container is hidden in onCreateDialog.
     */
    private var showGasStationOptions = true
    /**
     * Starts as the search string argument and prefills the search box. Each successful prediction
     * query overwrites it, and its latest value is returned as EXTRA_USER_INPUT.
     */
    private var lastSearchString: String? = null

    /**
     * Each job is cancelled before a new one is assigned, so a slow, older response can't
     * overwrite a newer one.
     */
    private var fetchAutoCompleteResultJob: Job? = null
    private var batchPlacesJob: Job? = null
    private var fetchPlaceJob: Job? = null

    /**
     * The vehicle id which this dialog fragment uses the location of to present as another user
     * location item in the list. This is an optional argument but may be provided.
     */
    private var vehicleId: String? = null

    /**
     * Assigned in onCreateDialog. The vehicle loader is only started in onResume, which runs after
     * the dialog is built, so these are set before showDecoratedVehicleIcon uses them.
     */
    private lateinit var vehicleLocationImageView: ImageView
    private lateinit var vehicleNameTextView: TextView

    /**
     * Bundle.getBoolean returns false for a missing key, so the true default only applies when the
     * arguments bundle itself is null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userLocation = arguments?.getParcelable(ARG_USER_LOCATION)
        centerLocation = arguments?.getParcelable(ARG_CENTER_LOCATION)
        vehicleId = arguments?.getString(ARG_VEHICLE_ID)
        vehicleLocation = arguments?.getParcelable(ARG_VEHICLE_LOCATION)
        showGasStationOptions = arguments?.getBoolean(ARG_SHOW_GAS_STATION_OPTIONS) ?: true
        lastSearchString = arguments?.getString(ARG_SEARCH_STRING)
    }

    /**
     * Loads the vehicle named by vehicleId and passes it to showDecoratedVehicleIcon to restyle
     * the vehicle row. A null result falls back to the generic car icon.
     */
    private val vehicleLoaderCallbacks = object : LoaderManager.LoaderCallbacks<DecoratedVehicle> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<DecoratedVehicle> {
            return DecoratedVehicleLoader(requireContext(), vehicleId)
        }
        override fun onLoadFinished(loader: Loader<DecoratedVehicle>, vehicle: DecoratedVehicle?) {
            showDecoratedVehicleIcon(vehicle)
        }
        override fun onLoaderReset(loader: Loader<DecoratedVehicle>) {}
    }

    /**
     * initLoader reuses an existing loader with the same id, so repeated resumes deliver the
     * cached vehicle instead of loading it again. Nothing is loaded when vehicleId is null or
     * empty.
     */
    override fun onResume() {
        super.onResume()
        if (!vehicleId.isNullOrEmpty()) {
            LoaderManager.getInstance(this).initLoader(LOADER_ID_VEHICLE_DECORATION,
                Bundle.EMPTY, vehicleLoaderCallbacks)
        }
    }

    /**
     * Builds the whole view tree by hand and wraps it in a full-screen AlertDialog. It wires the
     * history list, the autocomplete box and the user and vehicle rows to this fragment's
     * listeners.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(context)
        val rootView = inflater.inflate(R.layout.fragment_location_picker, null, false)

        val toolbar = rootView.findViewById<Toolbar>(io.moj.motion.data.R.id.toolbar)
        toolbar.setTitle(R.string.geofences_location_find_geofence_title)
        gotoAgainTextView = rootView.findViewById(R.id.txt_recycler_header)
        toolbar.setupBackNavigationForAccessibility(R.attr.bodyTextOneColor)
        toolbar.setNavigationOnClickListener(this)

        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_history_search)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                requireContext(),
                R.drawable.history_divider
            )
        )

        // Get recent history and observe for updates
        historyViewModel = HistoryViewModel.create(activity as SearchHistoryRepository)
        // The host activity must implement SearchHistoryRepository, or the cast throws. An empty
        // or null deque hides the "go to again" header. A non-empty one is handed to the adapter,
        // which requires it to be a LinkedBlockingDeque.
        historyViewModel.recentHistoryDeque.observe(this,
            Observer<Deque<HistorySearchable>> { locatableDeque ->
                if (locatableDeque == null || locatableDeque.isEmpty()) {
                    gotoAgainTextView?.visibility = View.GONE
                } else {
                    historySearchAdapter?.setHistoryAddresses(locatableDeque as LinkedBlockingDeque<HistorySearchable>)
                }
            })

        // The current LiveData value seeds the adapter right away, so history shows before the
        // observer first fires. With no value yet, the list starts empty.
        val recentHistoryDeque: Deque<HistorySearchable>? = historyViewModel.recentHistoryDeque.value
        val recentHistory: List<HistorySearchable> = recentHistoryDeque?.toList() ?: listOf()

        historySearchAdapter = HistorySearchAdapter(requireContext(), recentHistory)
        historySearchAdapter!!.setOnHistoryItemClickedListener(this)
        historySearchAdapter!!.setOnMoreItemClickedListener(this)
        recyclerView.adapter = historySearchAdapter

        // AutoComplete requirements
        placesRepository = PlacesRepository(requireContext(), this)

        editText = rootView.findViewById(R.id.edit_search_box)
        // The prefilled text is set before the watcher is attached, so restoring a previous search
        // does not fire a new autocomplete request.
        lastSearchString?.let { editText?.setText(it) }
        editText?.addTextChangedListener(textWatcher)

        editTextAdapter = AddressAutoCompleteAdapter(requireContext())
        editText?.setAdapter(editTextAdapter)
        // Puts the prediction's full text in the box and fetches the full Place details by id. The
        // result arrives in onPlaceLookupSuccess or onPlaceLookupError. Items without a place id
        // only change the text.
        editText?.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val wrappedAutocompletePrediction = editTextAdapter?.getItem(position)
                editText?.setText(wrappedAutocompletePrediction?.getFullText(null))
                wrappedAutocompletePrediction?.placeId?.let { placeId ->
                    fetchPlaceJob?.cancel()
                    fetchPlaceJob = placesRepository.fetchPlace(placeId)
                }
            }
        }

        userContainer = rootView.findViewById(R.id.container_user_location)
        val vehicleContainer = rootView.findViewById<View>(R.id.container_vehicle_location)
        // The user row starts visible, and setUserContainerVisibility hides it again in onShow if
        // location permission or the location manager is unavailable.
        userContainer?.visibility = View.VISIBLE
        userContainer?.setOnClickListener(this)
        vehicleContainer.visibility = if (vehicleLocation == null) View.GONE else View.VISIBLE
        vehicleContainer.setOnClickListener(this)
        val userIconView = userContainer?.findViewById<ImageView>(R.id.img_icon)
        userIconView?.setImageResource(R.drawable.ic_my_location_black_24dp)
        userIconView?.setColorFilter(requireContext().resolveColorAttr(R.attr.accentOneColor))
        userContainer?.findViewById<TextView>(R.id.txt_title)?.setText(R.string.geofences_location_picker_user_location)

        vehicleLocationImageView = vehicleContainer.findViewById(R.id.img_icon)
        vehicleNameTextView = vehicleContainer.findViewById(R.id.txt_title)
        vehicleNameTextView.setText(R.string.parking_location_picker_vehicle_location)

        // The gas station options are only removed when the caller explicitly passed false.
        if (!showGasStationOptions) {
            rootView.findViewById<View>(R.id.container_gas_station_options).visibility = View.GONE
        }

        // The OnShowListener defers focus, selection and keyboard work until the dialog window is
        // actually shown.
        val dialog = AlertDialog.Builder(requireContext(), R.style.AppTheme_Dialog_Fullscreen)
            .setView(rootView)
            .create()
        dialog.setOnShowListener(this)
        return dialog
    }

    /**
     * Runs after typing pauses. It cancels any in-flight prediction request first, so clearing the
     * box also stops a pending one. For example, typing "Main St" and then erasing it cancels the
     * "Main St" job and starts nothing.
     */
    private val textWatcher = object : QueueableTextWatcher() {
        override fun afterTextChangedDebounced(input: String) {
            fetchAutoCompleteResultJob?.cancel()
            if (input.isEmpty()) {
                return
            }

            fetchAutoCompleteResultJob = centerLocation?.let {
                placesRepository.fetchAutoCompletePredictions(input, it)
            }
        }
    }

    /**
     * Moving the cursor to the end and then selecting all means the first keystroke replaces any
     * prefilled search text. Permission and location state are re-checked each time the dialog is
     * shown.
     */
    override fun onShow(dialog: DialogInterface) {
        val textLength: Int = editText?.text?.length ?: 0
        editText?.setSelection(textLength)
        editText?.selectAll()
        editText?.let { ViewUtils.showSoftKeyboard(it) }
        setUserContainerVisibility()
    }

    /**
     * Cancelling here stops repository callbacks from touching views or adapters after the view is
     * gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        fetchAutoCompleteResultJob?.cancel()
        batchPlacesJob?.cancel()
        fetchPlaceJob?.cancel()
    }

    /**
     * Only the two location rows select something. Any other view using this listener, such as the
     * toolbar navigation icon, dismisses the dialog.
     */
    override fun onClick(v: View) {
        val id = v.id
        when (id) {
            R.id.container_user_location -> selectLocation(userLocation)
            R.id.container_vehicle_location -> selectLocation(vehicleLocation)
            else -> dismiss()
        }
    }

    /**
     * The chosen entry is moved to the top of history first. A Place entry then returns its stored
     * location and address directly, without a new Places lookup.
     */
    override fun onAddressItemClicked(historySearchable: HistorySearchable) {
        historyViewModel.moveToTop(historySearchable)

        when (historySearchable.type) {
            HistorySearchable.SearchHistoryType.Place -> {
                val placeWrapper = historySearchable as PlaceWrapper
                onLocationSelected(placeWrapper.location, placeWrapper.fullAddress)
            }
            HistorySearchable.SearchHistoryType.Gas -> {
                dismiss()
                TODO("Open gas station details")
            }
            else -> {}
        }
    }

    /**
     * Hides the keyboard so the expanded history list has room.
     */
    override fun onMoreItemClicked(view: View) {
        ViewUtils.closeSoftKeyboard(view)
        historySearchAdapter?.setHistoryState(HistorySearchAdapter.HistoryState.EXPANDED)
    }

    /**
     * The query is saved even if no batch lookup follows. The predictions are re-resolved near
     * userLocation (copied into a new LatLng), else near vehicleLocation. If both are null the
     * dropdown is left unchanged.
     */
    override fun onAutoCompletePredictionSuccess(
        query: String,
        addresses: List<AutocompletePrediction>
    ) {
        lastSearchString = query
        // Wrap the predictions
        val wrappedAutocompletePredictions =
                addresses.map { WrappedAutocompletePrediction(it) }

        val searchLocation = userLocation?.let { LatLng(it.latitude, it.longitude) } ?: vehicleLocation
        searchLocation?.let {
            batchPlacesJob?.cancel()
            batchPlacesJob = placesRepository.batchPlaces(wrappedAutocompletePredictions, it)
        }
    }

    /**
     * Clears the dropdown so stale suggestions from an earlier query disappear, then tells the
     * user with an alert.
     */
    override fun onAutoCompletePredictionError(error: String) {
        Log.w(TAG, error)
        editTextAdapter?.setAutocompletePredictionList(null)
        locationNotFoundMessage()
    }

    /**
     * A place chosen from autocomplete is saved to history before the result is returned.
     */
    override fun onPlaceLookupSuccess(place: Place) {
        addSearchInput(PlaceWrapper(place))
        onLocationSelected(place.latLng, place.address.toString())
    }

    override fun onPlaceLookupError(error: String) {
        Log.w(TAG, error)
        locationNotFoundMessage()
    }

    /**
     * Shows the error alert in the child fragment manager, tagged with the alert class's simple
     * name.
     */
    private fun locationNotFoundMessage() {
        AlertDialogFragment.Builder(requireContext())
            .title(R.string.geofences_location_picker_location_list_fetch_error)
            .positiveButton(R.string.ok)
            .show(childFragmentManager, AlertDialogFragment::class.java.simpleName)
    }

    /**
     * An empty batch keeps the previous suggestions instead of clearing the dropdown.
     */
    override fun onBatchPlaceLookupSuccess(places: List<WrappedAutocompletePrediction>) {
        if (places.isNotEmpty()) {
            editTextAdapter?.setAutocompletePredictionList(places)
        }
    }

    /**
     * Completes a user or vehicle row selection. When no address is found nothing is returned and
     * the dialog stays open.
     */
    override fun onReverseGeocodeCompleted(address: String?, latLng: LatLng?) {
        address?.let { onLocationSelected(latLng, it) }
    }

    /**
     * Detaches the watcher first so no debounced search can start while the dialog is finishing.
     * Then it packs the location, the last search text and the address into the result Intent,
     * delivers it as RESULT_OK and dismisses.
     */
    private fun onLocationSelected(location: LatLng?, address: String?) {
        editText?.removeTextChangedListener(textWatcher)
        val data = Intent().apply {
            putExtra(EXTRA_LAT_LNG, location)
            putExtra(EXTRA_USER_INPUT, lastSearchString)
            putExtra(EXTRA_ADDRESS, address)
        }
        onResult(Activity.RESULT_OK, data)
        dismiss()
    }

    /**
     * Performs a reverse geo code operation in a background task to find the address
     * value of a given [LatLng] coordinate. This then calls
     * [onLocationSelected]
     */
    private fun selectLocation(location: LatLng?) {
        // A null location, such as a missing userLocation, makes the row click do nothing.
        location?.let {
            ReverseGeocoderAsyncTask(this, requireContext(), it).execute()
        }
    }

    /**
     * Adds a [PlaceWrapper] to the search history so that it can be used to repopulate
     * the adapter upon additional use of the parent fragment.
     */
    private fun addSearchInput(address: PlaceWrapper) {
        // Nothing is saved when the host's storing preference is GAS_STATIONS_HISTORY. A null host
        // fails the comparison and does save.
        val searchHistoryRepository = activity as SearchHistoryRepository?
        if (searchHistoryRepository?.searchHistoryStoringPreference == Preference.GAS_STATIONS_HISTORY) {
            return
        }
        historyViewModel.toHistory(address)
    }

    /**
     * Updates the visibility of the user location view
     */
    private fun setUserContainerVisibility() {
        // The row is shown only when location permission is granted and the location manager is
        // enabled. If either is missing, it is hidden.
        val hasLocationPermissions = PermissionUtils.hasLocationPermissions(requireContext())
        val context = context ?: return
        if (hasLocationPermissions && LocationUtils.isLocationManagerEnabled(context)) {
            userContainer?.visibility = View.VISIBLE
        } else {
            userContainer?.visibility = View.GONE
        }
    }

    /**
     * A vehicle with a decoration gets its normalized name, a circle tinted with the decoration
     * colour and the model's online icon. The decoration's color and model must be non-null, or
     * the `!!` throws. Without a vehicle or decoration, the row gets a generic car icon tinted
     * white_two.
     */
    private fun showDecoratedVehicleIcon(decoratedVehicle: DecoratedVehicle?) {
        val decoration = decoratedVehicle?.decoration
        if (decoratedVehicle != null && decoration != null) {
            val context = context
            if (context != null) {
                vehicleNameTextView.text = VehicleUtils.normalizeVehicleName(requireContext(), decoratedVehicle.vehicle)
                val iconColor = ContextCompat.getColor(context, decoration.color!!.getColorId(context))
                // mutate() gives this view its own drawable state, so the colour filter does not
                // tint other users of the same circle resource.
                val iconDrawable = (ContextCompat.getDrawable(
                    context, R.drawable.shape_circle_solid_black
                ) as Drawable).mutate()
                iconDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP)
                vehicleLocationImageView.background = iconDrawable
                vehicleLocationImageView.setImageResource(decoration.model!!.onlineIconId)
                vehicleLocationImageView.visibility = View.VISIBLE
            }
            return
        }

        vehicleLocationImageView.setImageResource(R.drawable.ic_directions_car_black_24dp)
        context?.let {
            vehicleLocationImageView.setColorFilter(ContextCompat.getColor(it, R.color.white_two))
        }
    }

    /**
     * The ARG keys are read back in onCreate. The EXTRA keys are written in onLocationSelected and
     * read by the result helpers below.
     */
    companion object {
        val TAG: String = LocationPickerDialogFragment::class.java.simpleName

        const val TAG_LOCATION_LIST_FETCH_ERROR = "TAG_LOCATION_LIST_FETCH_ERROR"

        const val ARG_USER_LOCATION = "ARG_USER_LOCATION"
        const val ARG_CENTER_LOCATION = "ARG_CENTER_LOCATION"
        const val ARG_VEHICLE_LOCATION = "ARG_VEHICLE_LOCATION"
        const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"
        const val ARG_SHOW_GAS_STATION_OPTIONS = "ARG_SHOW_GAS_STATION_OPTIONS"
        const val ARG_SEARCH_STRING = "ARG_SEARCH_STRING"

        const val EXTRA_LAT_LNG = "EXTRA_LAT_LNG"
        const val EXTRA_USER_INPUT = "EXTRA_USER_INPUT"
        const val EXTRA_ADDRESS = "EXTRA_ADDRESS"

        private const val LOADER_ID_VEHICLE_DECORATION = 0

        /**
         * centerLocation is the only location that must be non-null, since autocomplete needs it.
         * vehicleId turns on the decorated vehicle row.
         */
        fun newInstance(
            userLocation: LatLng?,
            vehicleLocation: LatLng? = null,
            centerLocation: LatLng,
            vehicleId: String?,
            showGasStationOptions: Boolean = true,
            searchString: String? = null
        ): LocationPickerDialogFragment {
            return LocationPickerDialogFragment().apply {
                arguments = bundleOf(
                    ARG_USER_LOCATION to userLocation,
                    ARG_CENTER_LOCATION to centerLocation,
                    ARG_VEHICLE_LOCATION to vehicleLocation,
                    ARG_VEHICLE_ID to vehicleId,
                    ARG_SHOW_GAS_STATION_OPTIONS to showGasStationOptions,
                    ARG_SEARCH_STRING to searchString
                )
            }
        }

        /**
         * Utility method to extract the [LatLng] value from a given [Intent] supplied
         * by an activity result
         */
        fun getLocationFromResultBundle(data: Intent?): LatLng? {
            // Returns null when data is null or when no location was put in the result.
            return data?.getParcelableExtra(EXTRA_LAT_LNG)
        }

        /**
         * Utility method to extract the address value from a given [Intent] supplied
         * by an activity result
         */
        fun getAddressFromResultBundle(data: Intent?): String? {
            return data?.getStringExtra(EXTRA_ADDRESS)
        }

        /**
         * Utility method to extract the user input from a given [Intent] supplied
         * by an activity result
         */
        fun getSearchStringFromResultBundle(data: Intent?): String? {
            return data?.getStringExtra(EXTRA_USER_INPUT)
        }
    }
}
