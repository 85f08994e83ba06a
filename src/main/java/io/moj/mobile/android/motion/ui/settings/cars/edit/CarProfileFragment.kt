/*
 * Shows and edits one vehicle's profile: name, licence plate, VIN, odometer and map pin color, and
 * lets the user merge or remove the car. onCreateView reads the arguments and builds a
 * CarProfileEditPresenter around the view. When onAssetDeviceMapLoaded receives the vehicle, it
 * sends it to the presenter and, on the first load, asks for VIN details. The presenter's taps
 * come back through the show*Dialog methods; the dialogs return through onActivityResult, which
 * puts only the edited field into vehicleToSave and sends it with syncData. Each network step uses
 * a nested callback that holds the fragment through a WeakReference and forwards to a private
 * handler, so a pending request does not keep the fragment reachable.
 */
package io.moj.mobile.android.motion.ui.settings.cars.edit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.annotation.StringRes

import com.google.gson.Gson
import com.google.gson.JsonParseException

import io.moj.java.sdk.Query
import io.moj.java.sdk.Resource
import io.moj.java.sdk.logging.Log
import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.response.ListResponse
import io.moj.java.sdk.model.response.MessageResponse
import io.moj.java.sdk.model.values.Odometer
import io.moj.java.sdk.model.values.VinDetails
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.DataPersistingCallback
import io.moj.mobile.android.motion.data.callback.GetVehiclesDataPersistingCallback
import io.moj.mobile.android.motion.data.callback.GetVinDetailsCallback
import io.moj.mobile.android.motion.data.callback.LoggingCallback
import io.moj.mobile.android.motion.data.callback.SaveImageCallback
import io.moj.mobile.android.motion.data.callback.StorageUpdateDataPersistingCallback
import io.moj.mobile.android.motion.data.callback.UpdateVehicleCallback
import io.moj.mobile.android.motion.data.model.AssetColor
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.data.model.DecoratedVehicle
import io.moj.mobile.android.motion.data.util.VehiclesStorageUtils
import io.moj.mobile.android.motion.ui.shared.AlertDialogFragment
import io.moj.mobile.android.motion.util.ErrorUtils
import io.moj.mobile.android.motion.util.VehicleUtils
import io.moj.mobile.android.motion.util.extension.app
import io.moj.mobile.module.utility.android.extension.TAG
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.core.EditTextDialogFragment
import io.moj.motion.base.core.model.ModelStateError
import io.moj.motion.base.core.model.values.Image
import io.moj.motion.base.core.model.vehicles.VehicleState
import io.moj.motion.base.core.model.vehicles.VehiclesStorage
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.ContentUtils
import io.moj.motion.base.util.UnitConversionManager

import java.io.IOException
import java.lang.ref.WeakReference
import java.util.regex.Pattern

import org.koin.android.ext.android.getKoin

import retrofit2.Call
import retrofit2.Response

/**
 * Receives the presenter's edit requests as its Listener, and the results of image save, vehicle
 * update and VIN lookup calls through the three callback listener interfaces.
 */
class CarProfileFragment :
    CarFragment(),
    CarProfileEditPresenter.Listener,
    SaveImageCallback.Listener,
    UpdateVehicleCallback.Listener,
    GetVinDetailsCallback.Listener {

    /**
     * Comes from the fragment arguments and is the key for the asset map lookup and the VIN
     * request; onVehicleDeleted sets it to null so no further VIN lookup is sent for a removed
     * car.
     */
    private var vehicleId: String? = null
    private var savedImageId: String? = null
    /**
     * Holds a fresh Vehicle with only the one edited field set, such as name or odometer; the save
     * branch of syncData sends it and returns early when it is null.
     */
    private var vehicleToSave: Vehicle? = null
    /**
     * Created in onCreateView, so any listener callback that reaches it before the view exists
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var carProfileEditPresenter: CarProfileEditPresenter
    /**
     * onCreateOptionsMenu reads this field, so a change only shows after invalidateOptionsMenu;
     * onAssetDeviceMapLoaded switches it to the remove-only menu when there is exactly one asset.
     */
    private var menuResourceId = R.menu.menu_car_profile
    /**
     * Passed to the presenter only after the VIN details request finishes, whether it succeeds or
     * fails.
     */
    private var isScrollToBottom: Boolean = false
    private var editedBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_car_profile, container, false)

        vehicleId = arguments?.getString(ARG_VEHICLE_ID)
        // Bundle.getBoolean already gives false for a missing key, so the elvis default matters
        // only when the fragment has no arguments at all.
        isScrollToBottom = arguments?.getBoolean(ARG_IS_SCROLL_TO_BOTTOM) ?: false

        // The presenter gets the inflated root and this fragment as its Listener, so it must be
        // rebuilt with each new view.
        carProfileEditPresenter =
            CarProfileEditPresenter(view, this, getKoin().get<UnitConversionManager>())

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        trackEvent(Event.EDIT_CAR_SCREEN)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(menuResourceId, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The merge branch consumes the tap and returns true; the remove branch does not return,
        // so that item is also passed on to super.onOptionsItemSelected.
        when (item.itemId) {
            R.id.merge_car -> {
                trackEvent(Event.HOME_SCREEN_EDIT_CAR_DEVICE_MERGE_DUPLICATE_CAR_TAPPED)
                // Uses the id of the vehicle the presenter is showing, not the vehicleId argument.
                val vehicleId = carProfileEditPresenter.vehicle.vehicle.id
                mergeCar(vehicleId)
                return true
            }
            R.id.remove_car -> {
                trackEvent(Event.HOME_SCREEN_EDIT_CAR_DEVICE_REMOVE_CAR_TAPPED)
                removeCar(carProfileEditPresenter.vehicle.vehicle.id)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Set in onResume, so the title is applied again each time the fragment returns to the
        // foreground.
        setTitle(requireContext().getString(R.string.car_profile_title))
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The presenter fills in the decoded VIN fields first, so the scroll runs after the content
     * has grown.
     */
    override fun onApiGetVinDetailsSuccess(vinDetails: VinDetails?) {
        carProfileEditPresenter.onDetailsLoaded(vinDetails)
        carProfileEditPresenter.scrollToBottom(isScrollToBottom)
    }

    override fun onApiGetVinDetailsError(call: Call<VinDetails>, response: Response<VinDetails>) {
        carProfileEditPresenter.scrollToBottom(isScrollToBottom)
    }

    /**
     * The presenter was already told about the edit in onActivityResult, so success only records
     * the event and hides the progress.
     */
    override fun onApiUpdateVehicleSuccess(vehicle: Vehicle?) {
        trackEvent(Event.HOME_SCREEN_EDIT_CAR_DEVICE_SAVE_SUCCESS)
        dialogHelper?.dismissProgress()
    }

    override fun onApiUpdateVehicleError(call: Call<Vehicle>?, response: Response<Vehicle>?) {
        dialogHelper?.dismissProgress()

        trackEvent(Event.HOME_SCREEN_EDIT_CAR_DEVICE_SAVE_FAILED)

        // The error body is read as a MessageResponse JSON; an IOException while reading it or a
        // JsonParseException while parsing it gives null, which falls back to the generic network
        // error text.
        val errorMessage = try {
            val gson = getKoin().get<Gson>()
            // A null body string makes Gson return null here, so a missing response also ends in
            // the generic message.
            gson.fromJson(response?.errorBody()?.string(), MessageResponse::class.java)
                ?.toValidatedString()
        } catch (e: IOException) {
            Log.e(TAG, "Error parsing error response", e)
            null
        } catch (e: JsonParseException) {
            Log.e(TAG, "Error parsing error response", e)
            null
        }

        dialogHelper?.run {
            showErrorMessageDialog(
                R.string.dialog_network_error_title,
                errorMessage ?: requireContext().getString(R.string.dialog_network_error_message),
                true
            )
        }
    }

    /**
     * Finds a ModelStateError from the model state when the server sent one, otherwise from the
     * plain message. An EXACT_LENGTH error is formatted with the field name and the last number in
     * its first message, so a model state of "request.LicensePlate" mapped to "must be 8
     * characters" becomes the error string formatted with "LicensePlate" and "8". Any other match
     * uses its own string resource without arguments, and no match gives error_unknown.
     */
    private fun MessageResponse.toValidatedString(): String {
        val error = modelState?.let { ModelStateError.fromModelState(it) }
            ?: ModelStateError.fromError(message)

        error?.let {
            if (error == ModelStateError.EXACT_LENGTH && modelState != null) {
                var maximumLength: String? = null

                // Keeps the last number found in the error message
                fun extractDigits(errorMessage: String) {
                    val pattern = Pattern.compile("\\d+")
                    val matchedNumbers = pattern.matcher(errorMessage)
                    while (matchedNumbers.find()) {
                        maximumLength = matchedNumbers.group()
                    }
                }

                // Only the first field's first message is scanned; for a message such as "between
                // 2 and 8", extractDigits leaves "8".
                modelState?.values?.first()?.first()?.let(::extractDigits)
                // Strips the "request." prefix the server puts on field keys, so "request.Name" is
                // shown as "Name".
                val model = modelState?.keys?.first()?.toString()?.removePrefix("request.")

                val validatedString = getString(error.resId, model, maximumLength)
                if (validatedString != null) {
                    return validatedString
                }
            }
        }

        return getString(error?.resId ?: R.string.error_unknown)
    }

    /**
     * The hard cast throws ClassCastException if this fragment is hosted by any activity other
     * than CarActivity.
     */
    private fun mergeCar(vehicleId: String) {
        (activity as CarActivity).onMergeVehicleSelected(vehicleId)
    }

    /**
     * Removal is a chain: fetch the vehicle, show a confirmation in onVehicleRefreshedForDeletion,
     * delete on a positive answer in onActivityResult, reload the vehicle list in
     * onVehicleDeleted, then finish the activity.
     */
    private fun removeCar(vehicleId: String) {
        dialogHelper?.showProgress(R.string.refreshing)
        getKoin().get<MojioClient>().v2Api!!.getVehicle(vehicleId)
            .enqueue(
                DataPersistingCallback.wrap(
                    requireContext(),
                    GetVehicleForDeletionCallback(this)
                )
            )
    }

    /**
     * A car in the offline state, or one with no mojioId, gets a confirmation dialog targeted at
     * this fragment with REQUEST_CODE_REMOVE_CAR, so its answer reaches onActivityResult. Any
     * other car gets an OK-only notice with no target, so dismissing it starts nothing.
     */
    private fun onVehicleRefreshedForDeletion() {
        dialogHelper?.dismissProgress()
        // The progress is hidden before this check, so a detached fragment still clears its
        // spinner and then stops.
        val context = context ?: return

        val vehicleState = VehicleState.fromVehicle(selectedVehicle.vehicle)
        // Don't allow the user to delete currently plugged in vehicles
        val dialog =
            if (VehicleUtils.isOfflineState(vehicleState) || selectedVehicle.vehicle.mojioId == null) {
                val carModel = VehicleUtils.normalizeVehicleName(
                    requireContext(),
                    selectedVehicle.vehicle
                )

                AlertDialogFragment.Builder(requireContext())
                    .title(R.string.car_profile_dialog_title_remove_car, carModel)
                    .message(R.string.car_profile_dialog_message_remove_car)
                    .positiveButton(R.string.car_profile_dialog_button_positive)
                    .negativeButton(R.string.cancel)
                    .target(this, REQUEST_CODE_REMOVE_CAR)
                    .build()
            } else {
                trackEvent(Event.HOME_SCREEN_REMOVE_CAR_DEVICE_CURRENTLY_PLUGGED_IN)
                AlertDialogFragment.Builder(requireContext())
                    .title(R.string.car_profile_dialog_title_remove_car_active)
                    .message(R.string.car_profile_dialog_message_remove_car_active)
                    .positiveButton(R.string.ok)
                    .build()
            }
        dialogHelper?.show(dialog)
    }

    /**
     * Clears vehicleId before the list refresh so later syncData calls skip the VIN lookup for the
     * removed car.
     */
    private fun onVehicleDeleted() {
        trackEvent(Event.HOME_SCREEN_REMOVE_CAR_SUCCESS)
        vehicleId = null
        syncData(REQUEST_CODE_API_VEHICLE_DELETED)
    }

    /**
     * Reached for any HTTP response to the post-deletion vehicle list request, so the screen
     * closes even if that refresh returns an error code.
     */
    private fun onVehiclesRefreshedAfterDeletion() {
        exit()
    }

    /**
     * Sends the API request chosen by the request code; every branch needs a Context, so nothing
     * is sent once the fragment is detached.
     */
    override fun syncData(requestCode: Int) {
        if (context == null) {
            return
        }

        when (requestCode) {
            REQUEST_CODE_DATE_ADDED -> {
                TODO("not implemented")
            }
            REQUEST_ID_UPDATE_VEHICLE -> {
                TODO("not implemented")
            }
            REQUEST_CODE_API_VEHICLE_DELETED -> {
                // The list is capped at the count from the update_service_vehicles_to_sync integer
                // resource.
                getKoin().get<MojioClient>().v2Api?.getVehicles(
                    (Query()).top(
                        resources.getInteger(R.integer.update_service_vehicles_to_sync)
                    )
                )?.enqueue(
                    GetVehiclesDataPersistingCallback(
                        context,
                        GetVehiclesAfterDeletionCallback(this)
                    )
                )
            }
            REQUEST_CODE_API_SAVE_VEHICLE -> {
                // The progress dialog is shown only when there is an edit to send.
                val vehicle = vehicleToSave ?: return
                dialogHelper?.showProgress(R.string.saving)
                // The id comes from selectedVehicle and the body holds only the edited field, so
                // the update changes just that field on the server vehicle.
                getKoin().get<MojioClient>().v2Api
                    ?.updateVehicle(selectedVehicle.vehicle.id, vehicle)
                    ?.enqueue(DataPersistingCallback.wrap(context, UpdateVehicleCallback(this, REQUEST_CODE_API_SAVE_VEHICLE, false)))
            }
            REQUEST_CODE_API_GET_VEHICLE_VIN_DETAILS -> {
                // Skipped after deletion, when vehicleId is null.
                vehicleId?.let {
                    getKoin().get<MojioClient>().v2Api?.getVehicleVinDetails(it)
                        ?.enqueue(
                            DataPersistingCallback.wrap(
                                context,
                                GetVinDetailsCallback(this, requestCode)
                            )
                        )
                }
            }
        }
    }

    override fun onApiSaveImageSuccess(image: Image?) {
        savedImageId = image?.id
        syncData(REQUEST_ID_UPDATE_VEHICLE)
    }

    /**
     * Hides the progress and shows the HTTP status code of the failed image save in a short toast.
     */
    override fun onApiSaveImageError(call: Call<Image>?, response: Response<Image>?) {
        dialogHelper?.dismissProgress()
        Toast.makeText(
            context,
            "Error saving image. Error code: ${response!!.code()}",
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * The icon and color live in the user's key-value storage under "Motion.Vehicles", not on the
     * vehicle record. This finds or creates the entry for this vehicle, sets both values and
     * uploads the whole container. It needs a decoration with both a model and a color, or the !!
     * operators throw.
     */
    override fun updateVehicleStorage(decoratedVehicle: DecoratedVehicle) {
        dialogHelper?.showProgress(R.string.saving)

        // VehiclesStorage is a single shared object, so this edit also changes the in-memory data
        // that onAssetDeviceMapLoaded reads image URLs from.
        val allVehicleStorage = VehiclesStorage
        val vehiclesStorage = allVehicleStorage.getVehicle(decoratedVehicle.vehicle.id)
            ?: VehiclesStorage.Vehicle().also {
                it.vehicleId = decoratedVehicle.vehicle.id
            }

        vehiclesStorage.icon = decoratedVehicle.decoration!!.model!!.storageKey
        vehiclesStorage.setColor(decoratedVehicle.decoration!!.color!!.key)

        allVehicleStorage.addVehicle(vehiclesStorage)

        // The primary user's id from preferences selects whose storage is written.
        val userId = Preference.PRIMARY_USER.getValue(requireContext())

        val gson = getKoin().get<Gson>()
        // Every vehicle's entry is serialized and sent, so the upload replaces the whole stored
        // value under that key.
        val containerDataString = gson.toJson(allVehicleStorage.container)

        val updateCall = getKoin().get<MojioClient>().v1Api!!.updateStorage(
            Resource.USER.path,
            userId,
            "Motion.Vehicles",
            containerDataString
        )

        updateCall.enqueue(
            StorageUpdateDataPersistingCallback(
                this.requireContext(),
                "Motion.Vehicles",
                UpdateVehicleStorageCallback(this)
            )
        )
    }

    override fun showPhotoOptions(requestCode: Int) {
        Toast.makeText(context, "to be implemented", Toast.LENGTH_SHORT).show()
    }

    /**
     * Shared by the name, plate and odometer editors. autoDismiss(false) keeps the dialog open
     * after Save until onActivityResult closes it by EditTextDialogFragment.TAG. placeHolder is
     * passed as the title's format argument.
     */
    private fun showEditDialog(
        requestCode: Int,
        @StringRes titleRes: Int,
        initialText: String,
        inputType: Int,
        maxLength: Int = 0,
        placeHolder: String? = null
    ) {
        val builder = EditTextDialogFragment.Builder(requireContext())
            .title(titleRes, placeHolder)
            .text(initialText)
            .positiveButton(R.string.save)
            .negativeButton(R.string.cancel)
            .autoDismiss(false)
            .inputType(inputType)
            .target(this, requestCode)
            .maxInputLength(maxLength)

        builder.show(parentFragmentManager, EditTextDialogFragment.TAG)
    }

    override fun showEditCarNameDialog(name: String) {
        trackEvent(Event.HOME_SCREEN_EDIT_CAR_DEVICE_CAR_NAME_TAPPED)
        showEditDialog(
            REQUEST_CODE_EDIT_CAR_NAME,
            R.string.car_profile_car_name_edit_dialog_title,
            name,
            INPUT_TYPE_NICKNAME
        )
    }

    /**
     * The stored odometer is converted to the user's current distance unit and rounded to a whole
     * number, so 12345.6 becomes "12346"; a missing odometer gives an empty field. The unit label
     * fills the title's format argument, and input is limited to 10 characters.
     */
    override fun showEditOdometerDialog(odometer: Odometer?) {
        trackEvent(Event.HOME_SCREEN_EDIT_CAR_DEVICE_ODOMETER_TAPPED)
        val context = requireContext()
        val unitConversionManager = getKoin().get<UnitConversionManager>()
        val unit = context.getString(ContentUtils.getLabel(unitConversionManager.distanceUnit))
        val distanceText =
            if (odometer == null) ""
            else Math.round(unitConversionManager.convert(odometer)).toString()

        showEditDialog(
            REQUEST_CODE_EDIT_ODOMETER,
            R.string.car_profile_dialog_title_odometer_format,
            distanceText,
            INPUT_TYPE_ODOMETER,
            10,
            unit
        )
    }

    override fun showPinColorsList(selectedColor: AssetColor?) {
        // The !! means the presenter must pass a current color; the chosen color returns through
        // onActivityResult with REQUEST_CODE_PIN_COLOR.
        val dialog = ColorPickerDialogFragment.newInstance(selectedColor!!)
        dialog.setTargetFragment(this, REQUEST_CODE_PIN_COLOR)
        dialog.show(parentFragmentManager, ColorPickerDialogFragment.TAG)
    }

    override fun showSetLicencePlateDialog(licence: String) {
        trackEvent(Event.HOME_SCREEN_EDIT_CAR_DEVICE_LICENSE_PLATE_TAPPED)
        showEditDialog(
            REQUEST_CODE_EDIT_LICENSE_PLATE,
            R.string.car_profile_license_plate,
            licence,
            INPUT_TYPE_LICENSE_PLATE
        )
    }

    override fun showEditVinDialog(vin: String) {
        trackEvent(Event.HOME_SCREEN_EDIT_CAR_DEVICE_VIN_TAPPED)
        val dialog = VinEditDialogFragment.newInstance(vin)
        dialog.setTargetFragment(this, REQUEST_CODE_EDIT_VIN)
        dialog.show(parentFragmentManager, VinEditDialogFragment.TAG)
    }

    override fun editImage() {
        // selectedVehicle is set only by onAssetDeviceMapLoaded, so taps before the first map load
        // do nothing, as do taps when the host is not a CarActivity.
        if (isSelectedVehicleInitialized()) {
            (activity as? CarActivity)?.onVehicleImageEdit(selectedVehicle.vehicle.id)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Canceled dialogs are dropped here, except the removal confirmation, whose cancel is
        // still tracked below.
        if (resultCode != Activity.RESULT_OK &&
            requestCode != REQUEST_CODE_REMOVE_CAR
        ) {
            return
        }

        when (requestCode) {
            REQUEST_CODE_PIN_COLOR -> {
                // The color arrives as the "EXTRA_COLOR" string and is saved through user storage,
                // not through a vehicle update.
                selectedVehicle.decoration!!.color =
                    AssetColor.fromString(data?.getStringExtra("EXTRA_COLOR"))
                carProfileEditPresenter.invalidateColors()
                updateVehicleStorage(selectedVehicle)
            }
            REQUEST_CODE_REMOVE_CAR -> {
                if (resultCode == Activity.RESULT_OK) {
                    trackEvent(Event.HOME_SCREEN_REMOVE_CAR_REMOVE_TAPPED)
                    dialogHelper?.showProgress(R.string.car_profile_dialog_message_removing_car)
                    // The !! throws if v2Api is null; DeleteVehicleCallback hides the progress
                    // and, on success, continues the removal in onVehicleDeleted.
                    getKoin().get<MojioClient>().v2Api
                        ?.deleteVehicle(selectedVehicle.vehicle.id)!!
                        .enqueue(DeleteVehicleCallback(this))
                } else {
                    trackEvent(Event.HOME_SCREEN_REMOVE_CAR_CANCEL_TAPPED)
                }
            }
            REQUEST_CODE_EDIT_CAR_NAME -> {
                dialogHelper?.dismiss(EditTextDialogFragment.TAG)
                // Each edit branch builds a new Vehicle with one field set and stores it in
                // vehicleToSave before calling syncData, which reads that field.
                val vehicle = Vehicle()
                val carName = data?.getStringExtra("RESULT_TEXT")

                // An empty or missing result does not clear the name; the normalized vehicle name
                // is sent instead.
                vehicle.name = if (data != null && carName != null && carName.isNotEmpty()) {
                    data.getStringExtra("RESULT_TEXT")
                } else {
                    selectedVehicle.vehicle.name = vehicle.name
                    VehicleUtils.normalizeVehicleName(requireContext(), selectedVehicle.vehicle)
                }

                vehicleToSave = vehicle
                carProfileEditPresenter.onCarNameLoaded()
                syncData(REQUEST_CODE_API_SAVE_VEHICLE)
            }
            REQUEST_CODE_EDIT_LICENSE_PLATE -> {
                dialogHelper?.dismiss(EditTextDialogFragment.TAG)
                val vehicle = Vehicle()
                // Without result data the plate is null in the request body.
                vehicle.licensePlate =
                    data?.getStringExtra("RESULT_TEXT")
                vehicleToSave = vehicle
                carProfileEditPresenter.onLicensePlateLoaded()
                syncData(REQUEST_CODE_API_SAVE_VEHICLE)
            }
            REQUEST_CODE_EDIT_VIN -> {
                val vehicle = Vehicle()
                vehicle.vin = VinEditDialogFragment.getResult(data)
                vehicleToSave = vehicle
                carProfileEditPresenter.onVinLoaded()
                syncData(REQUEST_CODE_API_SAVE_VEHICLE)
            }
            REQUEST_CODE_EDIT_ODOMETER -> {
                dialogHelper?.dismiss(EditTextDialogFragment.TAG)
                val temp = data?.getStringExtra("RESULT_TEXT")
                // An empty entry is ignored; the dialog is already closed, so nothing is saved.
                if (temp.isNullOrEmpty()) {
                    return
                }

                val vehicle = Vehicle()
                val odometer = Odometer()

                // The number is taken in the user's current distance unit and tagged with it, so
                // entering "1200" while the unit is kilometres sends 1200 kilometres.
                odometer.value = temp.toFloat()
                odometer.distanceUnit = getKoin().get<UnitConversionManager>().distanceUnit

                vehicle.odometer = odometer
                vehicleToSave = vehicle
                syncData(REQUEST_CODE_API_SAVE_VEHICLE)
                carProfileEditPresenter.onOdometerLoaded()
            }
            REQUEST_CODE_PICK_IMAGE -> Toast.makeText(
                context,
                "to be implemented",
                Toast.LENGTH_SHORT
            ).show()
            REQUEST_CODE_CAMERA_PHOTO -> Toast.makeText(
                context,
                "to be implemented",
                Toast.LENGTH_SHORT
            ).show()
            REQUEST_CODE_PHOTO_EDIT -> Toast.makeText(
                context,
                "to be implemented",
                Toast.LENGTH_SHORT
            ).show()
            REQUEST_CODE_MAX_MAP_LIMIT_REACHED -> {
                // Only a positive answer reloads the vehicles through the base class's request id.
                if (resultCode == Activity.RESULT_OK) {
                    syncData(CarFragment.REQUEST_ID_GET_VEICLES)
                }
            }
        }
    }

    private fun exit() {
        activity?.finish()
    }

    override fun getBackTappedEvent(): Event = Event.HOME_SCREEN_EDIT_CAR_DEVICE_BACK_TAPPED

    /**
     * Runs for each map load. Exactly one asset switches to the remove-only menu. If the map holds
     * this vehicle, the fragment shows it; otherwise progress is hidden and the activity finishes,
     * which is also how a removed car closes the screen. A null map throws at the !! below.
     */
    override fun onAssetDeviceMapLoaded(assetDeviceMap: AssetDeviceMap?, isFirstLoad: Boolean) {

        assetDeviceMap?.assets?.let { assets ->
            if (assets.size == 1) {
                menuResourceId = R.menu.menu_car_remove
                activity?.invalidateOptionsMenu()
            }
        }

        assetDeviceMap!!.getAsset(vehicleId)?.vehicle?.let { vehicle ->
            selectedVehicle = vehicle

            carProfileEditPresenter.setVehicleData(vehicle)

            // The image URL comes from the local storage entry, so a vehicle with no entry is
            // shown without a stored image.
            val vehicleStorage = VehiclesStorage.getVehicle(vehicleId)
            val imageUrl = vehicleStorage?.vehicleImage?.url
            carProfileEditPresenter.setVehicleImage(
                imageUrl,
                selectedVehicle.decoration)

            // The scroll to the bottom waits for VIN details, and runs whether that call succeeds
            // or fails. They are asked for once: storing them reloads this map.
            if (isFirstLoad) syncData(REQUEST_CODE_API_GET_VEHICLE_VIN_DETAILS)
            return
        }

        dialogHelper?.dismissProgress()
        exit()
    }

    private fun onSaveShowOnMapFailure(response: Response<String>) {
        // A 403 shows the generic network error; any other code goes to the overload that tracks
        // the map-limit event and shows that code.
        if (response.code() == 403) {
            dialogHelper?.showNetworkError(true)
        } else {
            onSaveShowOnMapFailure(response.code())
        }
    }

    private fun onSaveShowOnMapFailure(errorCode: Int) {
        trackEvent(Event.HOME_SCREEN_SHOW_ON_MAP_ERROR_MAP_LIMIT_REACHED)
        dialogHelper?.showNetworkError(true, errorCode)
    }

    /**
     * Starts the show-on-map chain: read "Motion.Vehicles" storage, make sure this vehicle has an
     * entry, write it back, then reload the vehicles in onSaveVehicleStorageSuccess.
     */
    private fun onGetAllVehiclesSuccess(vehicleList: List<Vehicle>, vehicleId: String) {
        trackEvent(Event.HOME_SCREEN_SHOW_ON_MAP_SUCCESS)
        val context = context ?: return
        val mojioId = Preference.PRIMARY_USER.getValue(context)

        getKoin().get<MojioClient>().v1Api!!.getStorageValue(Resource.USER.path, mojioId, "Motion.Vehicles").enqueue(
            GetVehiclesStorageCallback(this, vehicleList, vehicleId)
        )
    }

    /**
     * Carries the vehicle list and id through the storage read so the next step can add the entry
     * for that vehicle.
     */
    private class GetVehiclesStorageCallback(
        parent: CarProfileFragment,
        private val vehicleList: List<Vehicle>,
        private val vehicleId: String
    ) : LoggingCallback<String>(parent.context, parent.TAG) {
        private val parentRef: WeakReference<CarProfileFragment> = WeakReference(parent)

        override fun onCallbackResponse(call: Call<String>, response: Response<String>) {
            val parent = parentRef.get()

            // A 404 counts as success, so a user with no stored value goes on with whatever
            // fromStorage makes of the missing body.
            if (!response.isSuccessful && response.code() != 404) {
                parent?.onSaveShowOnMapFailure(response)
                return
            }

            val jsonVehiclesStorage = response.body()
            // The Gson instance is null when the fragment is gone, and then
            // onGetVehicleStorageSuccess is not reached either.
            val vehiclesStorage = VehiclesStorageUtils.fromStorage(jsonVehiclesStorage, parent?.context?.app?.getKoin()?.get<Gson>())
            parent?.onGetVehicleStorageSuccess(vehiclesStorage, vehicleList, vehicleId)
        }

        override fun onCallbackFailure(call: Call<String>, t: Throwable) {
            val parent = parentRef.get()
            parent?.dialogHelper?.showNetworkError(true)
        }
    }

    /**
     * Falls back to the shared VehiclesStorage when parsing gives null. A vehicle with no entry
     * gets one holding only its id, and the whole container is uploaded, with success leading to a
     * vehicle reload.
     */
    private fun onGetVehicleStorageSuccess(vehiclesStorage: VehiclesStorage?, vehicleList: List<Vehicle>, vehicleId: String) {
        val context = context ?: return
        val containerStorage = vehiclesStorage ?: VehiclesStorage
        dialogHelper?.dismissProgress()

        if(containerStorage.getVehicle(vehicleId) == null) {
            val vehicleToOverride = VehiclesStorage.Vehicle()
            vehicleToOverride.vehicleId = vehicleId
            containerStorage.addVehicle(vehicleToOverride)
        }

        val mojioId = Preference.PRIMARY_USER.getValue(context)
        val gson = getKoin().get<Gson>()
        val containerDataString = gson.toJson(containerStorage.container)
        val updateCall = getKoin().get<MojioClient>().v1Api!!.updateStorage(
            Resource.USER.path,
            mojioId,
            "Motion.Vehicles",
            containerDataString
        )

        updateCall.enqueue(
            StorageUpdateDataPersistingCallback(
                context,
                "Motion.Vehicles",
                StorageUpdatedCallback(this)
            )
        )
    }

    /**
     * Hides the removal progress in every path; only a successful response continues to
     * onVehicleDeleted.
     */
    private class DeleteVehicleCallback(parent: CarProfileFragment) :
        LoggingCallback<MessageResponse>(parent.context, parent.TAG) {
        private val parentRef: WeakReference<CarProfileFragment> = WeakReference(parent)

        override fun onCallbackResponse(
            call: Call<MessageResponse>,
            response: Response<MessageResponse>
        ) {
            val parent = parentRef.get()
            parent?.dialogHelper?.dismissProgress()

            if (response.isSuccessful) {
                parent?.onVehicleDeleted()
            } else {
                parent?.dialogHelper?.showNetworkError(true)
            }
        }

        override fun onCallbackFailure(call: Call<MessageResponse>, t: Throwable) {
            val parent = parentRef.get()
            parent?.dialogHelper?.dismissProgress()
            parent?.dialogHelper?.showNetworkError(true)
        }
    }

    /**
     * A successful storage write reloads the vehicles; an HTTP error goes through the 403 check in
     * onSaveShowOnMapFailure.
     */
    private class StorageUpdatedCallback(parent: CarProfileFragment) :
        LoggingCallback<String>(parent.context, parent.TAG) {
        private val parentRef: WeakReference<CarProfileFragment> = WeakReference(parent)

        override fun onCallbackResponse(call: Call<String>, response: Response<String>) {
            val parent = parentRef.get()

            if (response.isSuccessful) {
                parent?.onSaveVehicleStorageSuccess()
            } else {
                parent?.onSaveShowOnMapFailure(response)
            }
        }

        override fun onCallbackFailure(call: Call<String>, t: Throwable) {
            val parent = parentRef.get()
            parent?.dialogHelper?.showNetworkError(true)
        }
    }

    /**
     * Ends the pin color save: progress is hidden in every path, and an HTTP error is shown with
     * the model-state error text from ErrorUtils or error_unknown.
     */
    private class UpdateVehicleStorageCallback(parent: CarProfileFragment) :
        LoggingCallback<String>(parent.context, parent.TAG) {
        private val parentRef: WeakReference<CarProfileFragment> = WeakReference(parent)

        override fun onCallbackFailure(call: Call<String>, t: Throwable) {
            // Returns when the fragment has been garbage-collected, so nothing is shown.
            val parent = parentRef.get() ?: return

            parent.dialogHelper?.dismissProgress()
            parent.dialogHelper?.showNetworkError(true)
        }

        override fun onCallbackResponse(call: Call<String>, response: Response<String>) {
            val parent = parentRef.get() ?: return

            parent.dialogHelper?.dismissProgress()
            if (!response.isSuccessful) {
                val showErrorCallback = ErrorUtils.getModelStateError(parent.context?.app?.getKoin()?.get<Gson>(), response)
                val globalError = showErrorCallback?.resId ?: R.string.error_unknown

                parent.dialogHelper?.showErrorMessageDialog(
                    R.string.dialog_network_error_title,
                    parent.getString(globalError),
                    true
                )
            }
        }
    }

    /**
     * Hides the progress before reloading vehicles through the base class's request id.
     */
    private fun onSaveVehicleStorageSuccess() {
        dialogHelper?.dismissProgress()
        syncData(CarFragment.REQUEST_ID_GET_VEICLES)
    }

    /**
     * The fetched body is not read here; a successful response alone moves on to the removal
     * confirmation.
     */
    private class GetVehicleForDeletionCallback(parent: CarProfileFragment) :
        LoggingCallback<Vehicle>(parent.context, parent.TAG) {
        private val parentRef: WeakReference<CarProfileFragment> = WeakReference(parent)

        override fun onCallbackResponse(call: Call<Vehicle>, response: Response<Vehicle>) {
            val parent = parentRef.get()
            if (response.isSuccessful) {
                parent?.onVehicleRefreshedForDeletion()
            } else {
                parent?.dialogHelper?.showNetworkError(true)
            }
        }

        override fun onCallbackFailure(call: Call<Vehicle>, t: Throwable) {
            val parent = parentRef.get()
            parent?.dialogHelper?.showNetworkError(true)
        }
    }

    /**
     * Any HTTP response, successful or not, closes the screen; only a transport failure shows the
     * network error.
     */
    private class GetVehiclesAfterDeletionCallback(parent: CarProfileFragment) :
        LoggingCallback<ListResponse<Vehicle>>(parent.context, parent.TAG) {
        private val parentRef: WeakReference<CarProfileFragment> = WeakReference(parent)

        override fun onCallbackResponse(
            call: Call<ListResponse<Vehicle>>,
            response: Response<ListResponse<Vehicle>>
        ) {
            val parent = parentRef.get()
            parent?.onVehiclesRefreshedAfterDeletion()
        }

        override fun onCallbackFailure(call: Call<ListResponse<Vehicle>>, t: Throwable) {
            val parent = parentRef.get()
            parent?.dialogHelper?.showNetworkError(true)
        }
    }

    /**
     * The request codes tell dialog results apart in onActivityResult and API steps apart in
     * syncData.
     */
    companion object {
        const val REQUEST_ID_SAVE_IMAGE = 3
        const val REQUEST_ID_UPDATE_VEHICLE = 4
        private const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"
        private const val ARG_IS_SCROLL_TO_BOTTOM = "ARG_IS_SCROLL_TO_BOTTOM"
        private const val ARG_MOJIO_ID = "ARG_MOJIO_ID"
        private const val TAG_DIALOG_NO_VIN = "TAG_DIALOG_NO_VIN"
        private const val TAG_ALERT_DIALOG_MAP_LIMIT = "TAG_ALERT_DIALOG_MAP_LIMIT"
        private const val TAG_DIALOG_UNSAVED_CHANGES = "TAG_DIALOG_UNSAVED_CHANGES"
        private const val REQUEST_CODE_DATE_ADDED = 3
        private const val REQUEST_CODE_PIN_COLOR = 1
        private const val REQUEST_CODE_REMOVE_CAR = 9
        private const val REQUEST_CODE_EDIT_LICENSE_PLATE = 4
        private const val REQUEST_CODE_API_SAVE_VEHICLE = 17
        private const val REQUEST_CODE_API_VEHICLE_DELETED = 18
        private const val REQUEST_CODE_API_GET_VEHICLE_VIN_DETAILS = 19
        private const val REQUEST_CODE_EDIT_CAR_NAME = 14
        private const val REQUEST_CODE_EDIT_VIN = 5
        private const val INPUT_TYPE_ODOMETER = InputType.TYPE_CLASS_NUMBER
        private const val REQUEST_CODE_EDIT_ODOMETER = 6
        private const val REQUEST_CODE_NEW_PHOTO = 7
        private const val REQUEST_CODE_UNSAVED_CHANGES = 15
        private const val REQUEST_CODE_CAMERA_PERMISSION = 10
        private const val REQUEST_CODE_CAMERA_PHOTO = 11
        private const val REQUEST_CODE_PHOTO_EDIT = 13
        private const val REQUEST_CODE_PICK_IMAGE = 12
        private const val REQUEST_CODE_MAX_MAP_LIMIT_REACHED = 8
        private const val INPUT_TYPE_LICENSE_PLATE =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
        private const val INPUT_TYPE_NICKNAME =
                InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        /**
         * Shared with other classes in the module as the fragment's tag.
         */
        internal val TAG = CarProfileFragment::class.java.simpleName

        /**
         * Builds the fragment with the vehicle id and scroll flag that onCreateView reads back.
         */
        fun newInstance(
            vehicleId: String,
            isScrollToBottom: Boolean = false
        ): CarProfileFragment {
            val fragment = CarProfileFragment()
            fragment.arguments = newArguments(vehicleId, isScrollToBottom)
            return fragment
        }

        /**
         * Uses the same keys that onCreateView reads, so it can also build arguments for a
         * fragment created elsewhere.
         */
        fun newArguments(vehicleId: String, isScrollToBottom: Boolean) =
            Bundle().apply {
                putString(ARG_VEHICLE_ID, vehicleId)
                putBoolean(ARG_IS_SCROLL_TO_BOTTOM, isScrollToBottom)
            }
    }
}
