package io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.loader.app.LoaderManager
import com.google.android.gms.maps.model.LatLng
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.loader.AssetDeviceMapLoaderCallbacks
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.analog.SettingsRoadsideAssistanceFragment
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.confirm_service.BaseConfirmServiceFragment
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.confirm_service.ConfirmCoveredServiceFragment
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.confirm_service.RoadsideServiceRequestFragment
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.info.AllstateSendHelpToFragment
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.services.AllstateServiceMenuFragment
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.services.FlatTireTutorialFragment
import io.moj.mobile.android.motion.ui.shared.addressPicker.LocationPickerDialogFragment
import io.moj.mobile.android.motion.ui.shared.addressPicker.SearchHistoryRepository
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.motion.base.core.model.AllstateRequest
import io.moj.motion.base.core.model.AllstateTowAddress
import io.moj.motion.base.core.model.AllstateTowDestination
import io.moj.motion.base.core.model.MojioLatLng
import io.moj.motion.base.core.model.enums.AllstateServiceType
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.setupActionBar
import org.koin.android.ext.android.get

/**
 * Hosts the roadside assistance flow: the terms and call screen first, then the service menu, the
 * choice of where help goes, the tow destination and the request summary.
 *
 * Opened for the terms only (shown on sign-in), it returns RESULT_OK when the user accepted them.
 * In the digital flow with the terms accepted before, the service menu follows as soon as the
 * vehicle is loaded and the roadside service answers.
 */
class RoadsideAssistanceActivity : AuthenticatedActivity(), AllstateSendHelpToFragment.OnClickListener,
    AssetDeviceMapLoaderCallbacks.Listener, AllstateStartFlowHelper.Listener, SearchHistoryRepository {

    // The location picker keeps the places searched for here.
    override val appCompatActivity: AppCompatActivity get() = this
    override val searchHistoryStoringPreference: Preference get() = Preference.ALLSTATE_SEARCH_HISTORY
    override val capacity: Int get() = 5

    /**
     * Where help goes for the request being built: [FLOW_MY_CAR] or [FLOW_ANOTHER_LOCATION]; null
     * until the user chose.
     */
    var selectedFlow: Int? = null
        private set

    private var pendingRequest: AllstateRequest? = null
    private var showRequestAfterPick = false
    private var shownOnSignIn = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toolbar)
        setupActionBar(findViewById<Toolbar>(io.moj.motion.data.R.id.toolbar), this, true)

        shownOnSignIn = intent.getBooleanExtra(EXTRA_SHOWN_ON_SIGN_IN, false)
        savedInstanceState?.let {
            pendingRequest = it.getParcelable(STATE_PENDING_REQUEST)
            selectedFlow = it.getInt(STATE_SELECTED_FLOW, -1).takeIf { flow -> flow >= 0 }
            showRequestAfterPick = it.getBoolean(STATE_SHOW_REQUEST_AFTER_PICK, false)
        }

        if (savedInstanceState == null) {
            val fragment = SettingsRoadsideAssistanceFragment().apply {
                arguments = SettingsRoadsideAssistanceFragment.newArguments(
                    intent.getStringExtra(EXTRA_VEHICLE_ID),
                    intent.getStringExtra(EXTRA_VEHICLE_VIN),
                    intent.getBooleanExtra(EXTRA_TOS_ACCEPTED, false),
                    intent.getBooleanExtra(EXTRA_IS_ANALOG_FLOW, false),
                    shownOnSignIn
                )
            }
            addFragment(CONTENT_RES_ID, fragment, false, false)
            if (intent.getBooleanExtra(EXTRA_TOS_ACCEPTED, false) && !intent.getBooleanExtra(EXTRA_IS_ANALOG_FLOW, false)) {
                LoaderManager.getInstance(this).initLoader(LOADER_ID_VEHICLE, null, AssetDeviceMapLoaderCallbacks.newInstance(this, this))
            }
        }
    }

    override fun onAssetDeviceMapLoaded(assetDeviceMap: AssetDeviceMap?, isFirstLoad: Boolean) {
        val vehicle = assetDeviceMap?.getAsset(intent.getStringExtra(EXTRA_VEHICLE_ID))?.vehicle ?: return
        LoaderManager.getInstance(this).destroyLoader(LOADER_ID_VEHICLE)
        AllstateStartFlowHelper(this, get<MojioClient>(), vehicle).startFlow()
    }

    override fun onApiGetSuccess(initialAllstateRequest: AllstateRequest) = onAccountRetrieved(initialAllstateRequest)

    /**
     * The roadside service does not answer: the call screen stays.
     */
    override fun onApiGetError(throwable: Throwable) = Unit

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(STATE_PENDING_REQUEST, pendingRequest)
        outState.putInt(STATE_SELECTED_FLOW, selectedFlow ?: -1)
        outState.putBoolean(STATE_SHOW_REQUEST_AFTER_PICK, showRequestAfterPick)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The screen on top decides first; a screen that does not handle back pops the back stack.
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(CONTENT_RES_ID) as? BaseAllstateFragment
        if (fragment?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }

    /**
     * On sign-in the caller learns from the result whether the terms were accepted; the terms
     * screen keeps its checkbox ticked only after an acceptance.
     */
    override fun finish() {
        if (shownOnSignIn) {
            val accepted = findViewById<CheckBox>(R.id.check_tos)?.isChecked == true
            setResult(if (accepted) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        }
        super.finish()
    }

    /**
     * The account of the vehicle is known: the user picks a service.
     */
    fun onAccountRetrieved(initialAllstateRequest: AllstateRequest) {
        addFragment(CONTENT_RES_ID, AllstateServiceMenuFragment.newInstance(initialAllstateRequest), true, true)
    }

    /**
     * The user picked a service; next is where the help goes. A flat tire first shows how the
     * spare tire is found and mounted, and the request goes on from it.
     */
    fun onServiceSelected(allstateRequest: AllstateRequest) {
        pendingRequest = allstateRequest
        if (allstateRequest.serviceType == AllstateServiceType.FLAT_TIRE) {
            addFragment(CONTENT_RES_ID, FlatTireTutorialFragment.newInstance(), true, true)
        } else {
            onSendHelpTo()
        }
    }

    /**
     * Asks where the help for the service picked goes.
     */
    fun onSendHelpTo() {
        AllstateSendHelpToFragment.newInstance().apply {
            setListener(this@RoadsideAssistanceActivity)
        }.show(supportFragmentManager, AllstateSendHelpToFragment.TAG)
    }

    override fun onSendToMyCarSelected() {
        selectedFlow = FLOW_MY_CAR
        intent.removeExtra(EXTRA_RESULT)
        pendingRequest?.let { showRequest(it) }
    }

    override fun onSendToAnotherLocationSelected() {
        selectedFlow = FLOW_ANOTHER_LOCATION
        pendingRequest?.let {
            showRequestAfterPick = true
            onEditLocation(it)
        }
    }

    /**
     * Lets the user pick where the help goes, around where the request stands now.
     */
    fun onEditLocation(allstateRequest: AllstateRequest) {
        pendingRequest = allstateRequest
        val center = allstateRequest.serviceRequestInfo.destinationLocation?.latLng
            ?: allstateRequest.serviceRequestInfo.location?.latLng
            ?: LatLng(0.0, 0.0)
        showLocationPicker(REQUEST_CODE_EDIT_LOCATION, center, null)
    }

    /**
     * Lets the user pick the place the vehicle is towed to.
     */
    fun onTowSelected(allstateRequest: AllstateRequest, fromSummary: Boolean) {
        pendingRequest = allstateRequest
        showRequestAfterPick = !fromSummary
        val center = allstateRequest.towDestination?.latLng
            ?: allstateRequest.serviceRequestInfo.location?.latLng
            ?: LatLng(0.0, 0.0)
        showLocationPicker(REQUEST_CODE_TOW_DESTINATION, center, null)
    }

    /**
     * Lets the user change a tow destination picked before, starting from its address.
     */
    fun onTowElseWhereAddressSelected(
        allstateRequest: AllstateRequest,
        towName: String?,
        towAddress: String,
        towLatLng: LatLng,
        fromSummary: Boolean
    ) {
        pendingRequest = allstateRequest
        showRequestAfterPick = !fromSummary
        showLocationPicker(REQUEST_CODE_TOW_DESTINATION, towLatLng, towName ?: towAddress)
    }

    /**
     * The request was sent and acknowledged: the flow is over.
     */
    fun onServiceConfirmed() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * The answer of the location picker, passed on by the screen that showed it. The pick is kept
     * in the intent, where the request summary reads it when it starts.
     */
    fun onLocationPicked(requestCode: Int, resultCode: Int, data: Intent?) {
        val request = pendingRequest ?: return
        val latLng = LocationPickerDialogFragment.getLocationFromResultBundle(data)
        if (resultCode != Activity.RESULT_OK || latLng == null) return
        val address = LocationPickerDialogFragment.getAddressFromResultBundle(data)

        when (requestCode) {
            REQUEST_CODE_EDIT_LOCATION -> intent.putExtra(EXTRA_RESULT, latLng)
            REQUEST_CODE_TOW_DESTINATION -> {
                request.towDestination = AllstateTowDestination(address, address, MojioLatLng(latLng))
                request.serviceRequestInfo.destinationLocation = MojioLatLng(latLng)
                intent.putExtra(EXTRA_TOW_LOCATION, AllstateTowAddress(address, address))
            }
        }

        val current = supportFragmentManager.findFragmentById(CONTENT_RES_ID)
        if (showRequestAfterPick || current is RoadsideServiceRequestFragment) {
            showRequestAfterPick = false
            if (current is RoadsideServiceRequestFragment) {
                supportFragmentManager.popBackStackImmediate()
            }
            showRequest(request)
        }
    }

    /**
     * Without benefits left the user fills in the paid request. With some, the service is covered:
     * a tow first asks where it goes, then the covered confirmation sends the request as it stands.
     */
    private fun showRequest(allstateRequest: AllstateRequest) {
        val towAddress = intent.getParcelableExtra<AllstateTowAddress>(EXTRA_TOW_LOCATION)
        when {
            allstateRequest.credits <= 0 ->
                addFragment(CONTENT_RES_ID, RoadsideServiceRequestFragment.newInstance(allstateRequest, towAddress), true, true)
            allstateRequest.serviceType == AllstateServiceType.TOW && towAddress == null -> onTowSelected(allstateRequest, false)
            else -> {
                intent.getParcelableExtra<LatLng>(EXTRA_RESULT)?.let { allstateRequest.serviceRequestInfo.location = MojioLatLng(it) }
                allstateRequest.serviceRequestInfo.phoneNumber = allstateRequest.phone
                val fragment = ConfirmCoveredServiceFragment().apply {
                    arguments = BaseConfirmServiceFragment.newArguments(allstateRequest, towAddress)
                }
                addFragment(CONTENT_RES_ID, fragment, true, true)
            }
        }
    }

    private fun showLocationPicker(requestCode: Int, center: LatLng, searchString: String?) {
        val target = supportFragmentManager.findFragmentById(CONTENT_RES_ID) ?: return
        LocationPickerDialogFragment.newInstance(
            userLocation = null,
            vehicleLocation = pendingRequest?.serviceRequestInfo?.location?.latLng,
            centerLocation = center,
            vehicleId = pendingRequest?.vehicleId,
            showGasStationOptions = false,
            searchString = searchString
        ).apply {
            setTargetFragment(target, requestCode)
        }.show(supportFragmentManager, LocationPickerDialogFragment::class.java.simpleName)
    }

    companion object {
        const val FLOW_MY_CAR = 0
        const val FLOW_ANOTHER_LOCATION = 1

        const val REQUEST_CODE_EDIT_LOCATION = 91
        const val REQUEST_CODE_TOW_DESTINATION = 92

        private val CONTENT_RES_ID = R.id.container_content
        private const val LOADER_ID_VEHICLE = 1

        private const val EXTRA_VEHICLE_ID = "EXTRA_VEHICLE_ID"
        private const val EXTRA_VEHICLE_VIN = "EXTRA_VEHICLE_VIN"
        private const val EXTRA_TOS_ACCEPTED = "EXTRA_TOS_ACCEPTED"
        private const val EXTRA_IS_ANALOG_FLOW = "EXTRA_IS_ANALOG_FLOW"
        private const val EXTRA_SHOWN_ON_SIGN_IN = "EXTRA_SHOWN_ON_SIGN_IN"

        // Read back by the request summary from this activity's intent.
        private const val EXTRA_RESULT = "EXTRA_RESULT"
        private const val EXTRA_TOW_LOCATION = "EXTRA_TOW_LOCATION"

        private const val STATE_PENDING_REQUEST = "STATE_PENDING_REQUEST"
        private const val STATE_SELECTED_FLOW = "STATE_SELECTED_FLOW"
        private const val STATE_SHOW_REQUEST_AFTER_PICK = "STATE_SHOW_REQUEST_AFTER_PICK"

        /**
         * With [tosAccepted] false the terms are asked first. [shownOnSignIn] makes the activity
         * answer with RESULT_OK once they are accepted.
         */
        fun newRoadsideAssistanceIntent(
            context: Context,
            vehicleId: String?,
            vin: String?,
            tosAccepted: Boolean,
            isAnalogFlow: Boolean,
            shownOnSignIn: Boolean
        ): Intent = Intent(context, RoadsideAssistanceActivity::class.java).apply {
            putExtra(EXTRA_VEHICLE_ID, vehicleId)
            putExtra(EXTRA_VEHICLE_VIN, vin)
            putExtra(EXTRA_TOS_ACCEPTED, tosAccepted)
            putExtra(EXTRA_IS_ANALOG_FLOW, isAnalogFlow)
            putExtra(EXTRA_SHOWN_ON_SIGN_IN, shownOnSignIn)
        }
    }
}
