/*
 * Shows a roadside service request summary: a map with the vehicle's marker, the user's name,
 * email and phone, an edit-location button and a send button. Edits open text dialogs whose
 * results come back to onActivityResult by request code. Email and phone are validated there, then
 * pushed into the presenter, and the send button's enabled state is checked again. In onStart an
 * edited LatLng and a tow address are read from the host activity's intent, and
 * onDecoratedVehicleLoaded uses them to place the marker. Sending asks for confirmation, copies
 * the presenter's fields and the map centre into the request, and enqueues the service call; a
 * weakly held callback passes the result to onDataSent or requestFailed.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.confirm_service

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.Toast

import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.i18n.phonenumbers.NumberParseException

import io.moj.java.sdk.logging.Log
import io.moj.java.sdk.model.User
import io.moj.java.sdk.model.values.Location
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.AllstateGetActiveRequestListDataPersistingCallback
import io.moj.mobile.android.motion.data.callback.LoggingCallback
import io.moj.mobile.android.motion.data.model.DecoratedVehicle
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.AllStateUtils
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.BaseAllstateVehicleImageUserFragment
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.location.VehicleMapPresenter
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.location.toMarker
import io.moj.mobile.android.motion.ui.shared.AlertDialogFragment
import io.moj.motion.base.map.MapMarkerUtils
import io.moj.mobile.android.motion.util.weak
import io.moj.mobile.module.utility.android.extension.TAG
import io.moj.mobile.module.utility.android.os.ResourceUtils
import io.moj.mobile.module.utility.android.validation.PhoneUtils
import io.moj.mobile.module.utility.android.validation.ValidationUtils
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.core.EditTextDialogFragment
import io.moj.motion.base.core.model.AllstateRequest
import io.moj.motion.base.core.model.AllstateRequestResponse
import io.moj.motion.base.core.model.AllstateTowAddress
import io.moj.motion.base.core.model.MojioLatLng
import io.moj.motion.base.core.model.enums.AllstateServiceType
import io.moj.motion.base.helper.ApptentiveEvent
import io.moj.motion.base.helper.ApptentiveManager
import io.moj.motion.base.util.DialogUtils

import org.koin.android.ext.android.getKoin

import retrofit2.Call
import retrofit2.Response

/**
 * Handles three kinds of input in one place: view clicks (edit location, send), dialog button
 * clicks (the sent-request alert) and taps on the user fields reported by
 * RoadsideServiceRequestPresenter.
 */
class RoadsideServiceRequestFragment : BaseAllstateVehicleImageUserFragment(), View.OnClickListener, DialogInterface.OnClickListener, RoadsideServiceRequestPresenter.OnUserChangedListener {

    /**
     * Created in onCreateView; being lateinit, any use before that point throws.
     */
    private lateinit var presenter: RoadsideServiceRequestPresenter

    /**
     * Filled from the intent's EXTRA_RESULT in onStart. When non-null it comes before the
     * vehicle's own location in onDecoratedVehicleLoaded.
     */
    private var editedLocation: LatLng? = null
    /**
     * Built in onActivityCreated. It stays null when there is no context, and then
     * getMarkerLocation returns null for TOW.
     */
    private var TRUCK_BITMAP: Bitmap? = null
    private lateinit var sendRequestButton: Button
    /**
     * Read from the intent in onStart. onTowDestinationClicked prefers it over the tow address
     * held in the fragment arguments.
     */
    private var towLocationAddress: AllstateTowAddress? = null

    companion object {

        fun newInstance(allstateRequest: AllstateRequest, allstateTowAddress: AllstateTowAddress?): RoadsideServiceRequestFragment {
            return RoadsideServiceRequestFragment().apply { arguments = BaseConfirmServiceFragment.newArguments(allstateRequest, allstateTowAddress) }
        }

        private const val TAG_SEND_CONFIRMATION_DIALOG = "TAG_SEND_CONFIRMATION_DIALOG"

        /**
         * Intent extra keys read in onStart. EXTRA_TOW_LOCATION is also removed in onBackPressed.
         */
        private const val EXTRA_RESULT = "EXTRA_RESULT"
        private const val EXTRA_TOW_LOCATION = "EXTRA_TOW_LOCATION"
        /**
         * Request codes let onActivityResult tell apart the three edit dialogs and the send
         * confirmation.
         */
        private const val REQUEST_CODE_EDIT_NAME = 1
        private const val REQUEST_CODE_EDIT_EMAIL = 2
        private const val REQUEST_CODE_EDIT_PHONE = 3
        private const val REQUEST_CODE_SEND_REQUEST = 4

        private val TAG = RoadsideServiceRequestFragment::class.java.simpleName
    }

    override fun getTitleResId(): Int {
        return allstateRequest.serviceType.requestScreenTitleResId
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Needs a context, so it is built once the activity exists rather than at construction.
        TRUCK_BITMAP = context?.let { MapMarkerUtils.buildTruckDropMarker(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_roadside_service_request, container, false)

        // mapPresenter is assigned here with this fragment as the bitmap-loaded listener.
        // savedInstanceState is passed on to the map.
        mapPresenter = VehicleMapPresenter(view.findViewById<View>(R.id.locationMap) as MapView, savedInstanceState, onVehicleImageApiBitmapLoaded = this)
        presenter = RoadsideServiceRequestPresenter(view, allstateRequest, arguments, this)

        sendRequestButton = view.findViewById(R.id.send_request)
        sendRequestButton.setOnClickListener(this)
        view.findViewById<View>(R.id.edit_location).setOnClickListener(this)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Seeds the presenter's phone from the request; a null phone becomes an empty string.
        presenter.onPhoneUpdated(allstateRequest.phone ?: "")
    }

    /**
     * The name dialog auto-dismisses on save because the name is not validated. The email and
     * phone dialogs use autoDismiss(false) so they stay open until their validators dismiss them.
     */
    override fun onNameClicked(user: User?) {
        trackEvent(Event.DRA_REQUEST_SUMMARY_EDIT_NAME_TAPPED)
        context?.let {
            EditTextDialogFragment.Builder(it)
                .title(R.string.settings_account_name)
                .text(presenter.name)
                .positiveButton(R.string.save)
                .negativeButton(R.string.cancel)
                .autoDismiss(true)
                .inputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                .target(this@RoadsideServiceRequestFragment, REQUEST_CODE_EDIT_NAME)
                .show(parentFragmentManager, EditTextDialogFragment.TAG)
        }
    }

    /**
     * Pre-fills the dialog with the presenter's current email.
     */
    override fun onEmailClicked(user: User?) {
        trackEvent(Event.DRA_REQUEST_SUMMARY_EDIT_EMAIL_TAPPED)
        context?.let {
            EditTextDialogFragment.Builder(it)
                .title(R.string.settings_account_dialog_title_email)
                .text(presenter.email)
                .positiveButton(R.string.save)
                .negativeButton(R.string.cancel)
                .autoDismiss(false)
                .inputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .target(this@RoadsideServiceRequestFragment, REQUEST_CODE_EDIT_EMAIL)
                .hint(getString(R.string.required_hint))
                .show(parentFragmentManager, EditTextDialogFragment.TAG)
        }
    }

    /**
     * Pre-fills the dialog with the friendly-formatted number from phoneNumber.
     */
    override fun onPhoneClicked(user: User?) {
        trackEvent(Event.DRA_REQUEST_SUMMARY_EDIT_PHONE_TAPPED)
        context?.let {
            EditTextDialogFragment.Builder(it)
                .title(R.string.add_update_phone_update_phone)
                .text(phoneNumber)
                .description(R.string.phone_footer)
                .positiveButton(R.string.save)
                .negativeButton(R.string.cancel)
                .autoDismiss(false)
                .inputType(EditorInfo.TYPE_CLASS_PHONE)
                .target(this@RoadsideServiceRequestFragment, REQUEST_CODE_EDIT_PHONE)
                .hint(getString(R.string.required_hint))
                .show(parentFragmentManager, EditTextDialogFragment.TAG)
        }
    }

    /**
     * Formats presenter.phone for display in the user's locale. If parsing throws
     * NumberParseException, it logs the locale and the raw number and returns the raw number
     * unchanged.
     */
    private val phoneNumber: String
        get() = try {
            PhoneUtils.formatFriendly(presenter.phone, ResourceUtils.getLocale(context), false)
        } catch (ex: NumberParseException) {
            // fall back to the unformatted number when it can't be parsed
            Log.e(this.TAG, "${ResourceUtils.getLocale(context)} ${presenter.phone}")
            presenter.phone
        }

    /**
     * With selectedFlow 0 the activity shows tow selection. With flow 1 it reopens the
     * tow-elsewhere address only when both a tow address and the request's tow destination LatLng
     * exist. Any other flow, or a missing value, does nothing.
     */
    override fun onTowDestinationClicked(allstateRequest: AllstateRequest) {
        val selectedFlow = allstateActivity?.selectedFlow

        when {
            selectedFlow == 0 -> allstateActivity?.onTowSelected(allstateRequest, true)
            selectedFlow == 1 -> {
                // The intent-derived address wins. The argument address is used only when
                // towLocationAddress or its towAddress is null.
                val towAddress = towLocationAddress?.towAddress
                    ?: arguments?.getParcelable<AllstateTowAddress>("ARG_ALLSTATE_TOW_ADDRESS")?.towAddress
                val towLatLng = allstateRequest.towDestination?.latLng
                if (towAddress != null && towLatLng != null) {
                    allstateActivity?.onTowElseWhereAddressSelected(
                        allstateRequest,
                        null,
                        towAddress,
                        towLatLng,
                        true
                    )
                }
            }
        }
    }

    /**
     * Each edit result is read from the RESULT_TEXT extra; a missing extra becomes an empty
     * string. Any non-OK result is tracked as a cancel.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_EDIT_NAME -> if (resultCode == Activity.RESULT_OK) {
                trackEvent(Event.DRA_REQUEST_SUMMARY_EDIT_NAME_SAVE_TAPPED)
                // The name is stored without validation, so an empty result clears it.
                presenter.onNameUpdated(data?.getStringExtra("RESULT_TEXT") ?: "")
                onCheckEnableSendRequest()
            } else {
                trackEvent(Event.DRA_REQUEST_SUMMARY_EDIT_NAME_CANCEL_TAPPED)
            }
            REQUEST_CODE_EDIT_EMAIL -> if (resultCode == Activity.RESULT_OK) {
                trackEvent(Event.DRA_REQUEST_SUMMARY_EDIT_EMAIL_SAVE_TAPPED)
                // Email and phone go through validators. On invalid input the validator returns
                // early and leaves the dialog open with an error.
                onValidateEmailUpdated(data?.getStringExtra("RESULT_TEXT") ?: "")
                onCheckEnableSendRequest()
            } else {
                trackEvent(Event.DRA_REQUEST_SUMMARY_EDIT_EMAIL_CANCEL_TAPPED)
            }
            REQUEST_CODE_EDIT_PHONE -> if (resultCode == Activity.RESULT_OK) {
                trackEvent(Event.DRA_REQUEST_SUMMARY_EDIT_PHONE_SAVE_TAPPED)
                onValidatePhoneUpdated(data?.getStringExtra("RESULT_TEXT") ?: "")
                onCheckEnableSendRequest()
            } else {
                trackEvent(Event.DRA_REQUEST_SUMMARY_EDIT_PHONE_CANCEL_TAPPED)
            }
            REQUEST_CODE_SEND_REQUEST -> {
                if (resultCode == Activity.RESULT_OK) {
                    trackEvent(Event.DRA_REQUEST_SUMMARY_SEND_REQUEST_CONFIRMATION_YES_SEND_TAPPED)
                    // Only an OK from the confirmation dialog sends the request.
                    doRequest()
                } else {
                    trackEvent(Event.DRA_REQUEST_SUMMARY_SEND_REQUEST_CONFIRMATION_CANCEL_TAPPED)
                }
            }
        }
    }

    private fun onValidateEmailUpdated(email: String) {
        val trimmed = email.trim()

        if (!ValidationUtils.isEmailValid(trimmed)) {
            dialogHelper?.setEditDialogError(R.string.sign_up_error_invalid_email)
            return
        }

        dialogHelper?.dismiss(EditTextDialogFragment.TAG)
        presenter.onEmailUpdated(trimmed)
        onCheckEnableSendRequest()
    }

    private fun onValidatePhoneUpdated(phoneNumber: String) {
        // Strips leading and trailing characters at or below a space, then converts to server
        // format before validation. validatePhoneNumberFully returns an error message or null.
        // When context is null, nothing happens and the dialog stays open.
        val trimmed = PhoneUtils.formatServer(phoneNumber.trim { it <= ' ' })
        context?.let {
            val errorMessage = ValidationUtils.validatePhoneNumberFully(it, trimmed)
            if (errorMessage != null) {
                dialogHelper?.setEditDialogError(errorMessage)
                return
            }

            dialogHelper?.dismiss(EditTextDialogFragment.TAG)
            presenter.onPhoneUpdated(trimmed)
            onCheckEnableSendRequest()
        }
    }

    /**
     * Picks the map location in priority order: edited location, then the vehicle's reported
     * location, then the request's serviceRequestInfo.location. For example, with no edit and a
     * vehicle at 49.28/-123.12, the vehicle's point is used. If all three are null, a toast is
     * shown and the method returns without placing a marker.
     */
    override fun onDecoratedVehicleLoaded(decoratedVehicle: DecoratedVehicle) {
        context?.let { context ->
            val location = this.editedLocation
                ?: decoratedVehicle.vehicle.location?.let { LatLng(it.lat.toDouble(), it.lng.toDouble()) }
                ?: (allstateRequest.serviceRequestInfo.location ?: run {
                    Toast.makeText(context, R.string.sos_error_vehicle_location_unknown, Toast.LENGTH_SHORT).show()
                    return
                }).latLng
            // Stores the chosen point in the shared location property used by the rest of the
            // screen.
            this.location = location

            // A vehicle without a location is given the chosen point, narrowed from Double to
            // Float, so later marker code has coordinates.
            if (decoratedVehicle.vehicle.location == null) {
                val current = this.location
                decoratedVehicle.vehicle.location = Location().apply {
                    lat = current?.latitude?.toFloat()
                    lng = current?.longitude?.toFloat()
                }
            }
            // Clears earlier markers when an edited location exists, so only the new marker
            // remains.
            if (editedLocation != null) {
                mapPresenter?.cleanUpMarkers()
            }

            // For TOW, the fuel marker drawable is tried first. applyDecoratedMarker is used when
            // there is no drawable or tryApplyFuelMarker returns false. Other service types append
            // a marker built by getMarkerLocation.
            if (allstateRequest.serviceType == AllstateServiceType.TOW) {
                fuelMarkerDrawable?.let {
                    if (!tryApplyFuelMarker(it)) {
                        applyDecoratedMarker(decoratedVehicle)
                    }
                } ?: applyDecoratedMarker(decoratedVehicle)
            } else {
                this.location?.let {
                    getMarkerLocation(decoratedVehicle, it)?.run {
                        mapPresenter?.appendMarker(this)
                    }
                }
            }
        }
    }

    /**
     * Returns the truck marker for TOW, or the vehicle's own marker moved to the given location
     * for other types. Returns null when the bitmap, the context or the vehicle marker is missing.
     */
    private fun getMarkerLocation(decoratedVehicle: DecoratedVehicle, location: LatLng): VehicleMapPresenter.MarkerLocation? {
        return when (allstateRequest.serviceType) {
            AllstateServiceType.TOW -> {
                TRUCK_BITMAP?.let { VehicleMapPresenter.MarkerLocation(it, location) }
            }
            else -> context?.let { decoratedVehicle.toMarker(it)?.copy(location = location) }
        }
    }

    /**
     * A null user is ignored, leaving the current fields and button state as they are.
     */
    override fun onUserLoaded(user: User?) {
        user ?: return
        presenter.updateUserPersonalInfo(user)
        onCheckEnableSendRequest()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.edit_location -> {
                trackEvent(Event.DRA_REQUEST_SUMMARY_MAP_EDIT_LOCATION_TAPPED)
                allstateActivity?.onEditLocation(allstateRequest)
            }
            R.id.send_request -> {
                trackEvent(Event.DRA_REQUEST_SUMMARY_SEND_REQUEST_TAPPED)
                showSendConfirmationDialog()
            }
        }
    }

    /**
     * Reacts only to the positive button, such as OK on the sent-request alert, which sets this
     * fragment as its click listener.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            trackEvent(Event.DRA_REQUEST_SENT_OK_TAPPED)
            allstateActivity?.onServiceConfirmed()
        }
    }

    override fun onStart() {
        super.onStart()
        // Read on every start, so an edited location set by the edit-location flow is picked up
        // when the screen returns to the foreground.
        editedLocation = (allstateActivity?.takeIf { it.intent != null }
            ?.intent?.getParcelableExtra(EXTRA_RESULT)) //LatLng

        // Recentres the map and records the point as the request's destinationLocation.
        editedLocation?.let { location ->
            mapPresenter?.setCenter(location)
            val serviceRequestInfo = allstateRequest.serviceRequestInfo
            serviceRequestInfo.destinationLocation = MojioLatLng(
                location.latitude, location.longitude
            )
        }

        // A null extra leaves towLocationAddress null, and the presenter is then not updated.
        this.towLocationAddress = allstateActivity?.takeIf { it.intent != null }
            ?.intent?.getParcelableExtra(EXTRA_TOW_LOCATION)

        this.towLocationAddress?.let { towLocationAddress ->
            presenter.setupTowLocationAddress(towLocationAddress)
        }
    }

    override fun onResume() {
        super.onResume()
        // Passes the confirmation dialog's tag, this fragment and REQUEST_CODE_SEND_REQUEST to
        // restoreTargetFragment. These match the target set in showSendConfirmationDialog.
        restoreTargetFragment(
            TAG_SEND_CONFIRMATION_DIALOG,
            this@RoadsideServiceRequestFragment,
            REQUEST_CODE_SEND_REQUEST
        )
    }

    override fun onBackPressed(): Boolean {
        // Removes the tow address extra so a later onStart reads null for it. EXTRA_RESULT is not
        // removed here.
        allstateActivity?.takeIf { it.intent != null }
            ?.intent?.removeExtra(EXTRA_TOW_LOCATION)
        return super.onBackPressed()
    }

    private fun doRequest() {
        // dialogHelper and the servicesApi call must be non-null here, or the !! throws.
        dialogHelper!!.showProgress(R.string.allstate_confirm_service_covered_sending_request)
        // Must run before requestService so the request body carries the latest edits and map
        // centre.
        invalidateRequestInfo()
        val call = getKoin().get<MojioClient>().servicesApi
            ?.requestService(allstateRequest.serviceRequestInfo)
        call!!.enqueue(AllstateRequestResponseCallback(this))
    }

    private fun showSendConfirmationDialog() {
        // Targets this fragment with REQUEST_CODE_SEND_REQUEST, so Yes or Cancel comes back
        // through onActivityResult.
        val builder = DialogUtils.newConfirmationDialog(
            requireContext(),
            R.string.ra_send_request_confirmation_title,
            getString(R.string.ra_send_request_confirmation_msg),
            getString(R.string.yes_send), getString(R.string.cancel)
        ).target(this@RoadsideServiceRequestFragment, REQUEST_CODE_SEND_REQUEST)
        dialogHelper?.show(builder.build(), TAG_SEND_CONFIRMATION_DIALOG)
    }

    private fun onCheckEnableSendRequest() {
        // The button is enabled only when the presenter reports the personal info as complete. It
        // is rechecked after every edit and after the user loads.
        sendRequestButton.isEnabled = presenter.isPersonalInfoFulfilled()
    }

    private fun invalidateRequestInfo() {
        val requestInfo = allstateRequest.serviceRequestInfo
        requestInfo.email = presenter.email
        // Splits on the first space. "Ana Maria Lopez" gives first "Ana" and last "Maria Lopez".
        // "Ana" gives first "Ana" and last "No surname". An empty name gives first "" and last "No
        // surname".
        requestInfo.firstName = presenter.name.substringBefore(" ")
        requestInfo.lastName = presenter.name.substringAfter(" ", "No surname")
        requestInfo.phoneNumber = presenter.phone
        // Uses the map's current centre rather than the stored location.
        requestInfo.location = MojioLatLng(mapPresenter?.mapCenter)
    }

    /**
     * If an id is returned, engages the completion event and records the time to show a dialog for
     * that id. This needs a non-null vehicleId, or the !! throws. The active services list is
     * refreshed whether or not an id came back.
     */
    private fun onDataSent(requestId: String?) {
        requestId?.run {
            getKoin().get<ApptentiveManager>()
                .engage(ApptentiveEvent.DRA_REQUEST_COMPLETED)
        }
        getKoin().get<MojioClient>().servicesApi?.getActiveServices()!!
            .enqueue(AllstateGetActiveRequestListDataPersistingCallback(requireContext()))
        requestId?.let { AllStateUtils.setTimeToShowDialog(requireContext(), it, allstateRequest.vehicleId!!) }
        dialogHelper?.dismissProgress()
        // The alert's OK goes to onClick(dialog, which), which tells the activity the service is
        // confirmed.
        AlertDialogFragment.Builder(requireContext())
            .title(R.string.allstate_confirm_service_covered_sent_request_dialog_title)
            .message(R.string.allstate_confirm_service_covered_sent_request_dialog_msg)
            .positiveButton(R.string.ok)
            .build()
            .apply { setOnClickListener(this@RoadsideServiceRequestFragment) }
            .show(
                parentFragmentManager,
                AlertDialogFragment::class.java.simpleName
            )
    }

    /**
     * Also called by the response callback. It hides the progress shown by doRequest and offers a
     * call option instead.
     */
    fun requestFailed() {
        dialogHelper?.dismissProgress()
        showCallAllstateDialog(
            this@RoadsideServiceRequestFragment,
            R.string.allstate_error_service_unavailable_title,
            R.string.allstate_error_service_unavailable_msg,
            R.string.close,
            R.string.roadside_assistance_call_allstate
        )
    }

    /**
     * Holds the fragment through the weak delegate. When parentRef yields null, the result is
     * dropped and no dialog is touched.
     */
    private class AllstateRequestResponseCallback(parent: RoadsideServiceRequestFragment) : LoggingCallback<AllstateRequestResponse?>(parent.context, parent.TAG) {

        private val parentRef by weak(parent)

        override fun onCallbackResponse(call: Call<AllstateRequestResponse?>, response: Response<AllstateRequestResponse?>) {
            parentRef?.apply {
                // A successful response with a body goes to onDataSent, even if its id is null. A
                // non-success status or an empty body counts as a failure.
                if (response.isSuccessful && response.body() != null) {
                    onDataSent(response.body()!!.id)
                } else {
                    requestFailed()
                }
            }
        }

        override fun onCallbackFailure(call: Call<AllstateRequestResponse?>, t: Throwable) {
            // A network or conversion failure is shown the same way as an unsuccessful response.
            parentRef?.requestFailed()
        }
    }
}
