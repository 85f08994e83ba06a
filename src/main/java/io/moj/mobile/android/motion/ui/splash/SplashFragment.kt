/*
 * Runs the start-up chain for the app's splash screen: it checks Google Play services, fetches the
 * signed-in user, replaces old push transports and registers a notification observer, checks phone
 * verification, then fetches vehicles, Mojios and storage before passing them to the hosting
 * SplashActivity. Each network result arrives on one of the listener methods, which stores what it
 * got and calls syncData with the next request code, so the steps run strictly one after another.
 * Each onResume restarts the chain from the user fetch. An AtomicBoolean exit lock lets only one
 * of the login, add-phone and SMS-verification screens be launched at a time, and the chain can
 * stop to show the roadside-assistance terms when storage shows they were not accepted.
 */
package io.moj.mobile.android.motion.ui.splash

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.core.os.bundleOf

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.gson.Gson
import com.squareup.picasso.Picasso

import io.moj.java.sdk.Query
import io.moj.java.sdk.Resource
import io.moj.java.sdk.auth.AuthInterceptor
import io.moj.java.sdk.logging.Log
import io.moj.java.sdk.model.Mojio
import io.moj.java.sdk.model.User
import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.push.Observer
import io.moj.java.sdk.model.push.Timing
import io.moj.java.sdk.model.push.Transport
import io.moj.java.sdk.model.response.DataResponse
import io.moj.java.sdk.model.response.ListResponse
import io.moj.java.sdk.model.values.StorageEntry
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.DataPersistingCallback
import io.moj.mobile.android.motion.data.callback.DeleteTransportCallback
import io.moj.mobile.android.motion.data.callback.GetMojiosCallback
import io.moj.mobile.android.motion.data.callback.GetStorageCallback
import io.moj.mobile.android.motion.data.callback.GetVehiclesCallback
import io.moj.mobile.android.motion.data.callback.GetVehiclesDataPersistingCallback
import io.moj.mobile.android.motion.data.callback.UpdateObserverCallback
import io.moj.mobile.android.motion.data.callback.UpdateStorageCallback
import io.moj.mobile.android.motion.data.helper.StorageHelper
import io.moj.mobile.android.motion.data.model.Storage
import io.moj.mobile.android.motion.data.util.VehiclesStorageUtils
import io.moj.mobile.android.motion.service.auth.MojioAuthenticator
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.RoadsideAssistanceActivity
import io.moj.mobile.android.motion.ui.home.HomeActivity
import io.moj.mobile.android.motion.ui.login.LoginActivity
import io.moj.mobile.android.motion.ui.phone.AddUpdatePhoneActivity
import io.moj.mobile.android.motion.ui.shared.AlertDialogFragment
import io.moj.mobile.android.motion.ui.sms.SmsVerificationActivity
import io.moj.mobile.android.motion.util.extension.getApp
import io.moj.mobile.android.motion.util.extension.getBoolean
import io.moj.mobile.module.utility.android.mojio.UserUtils
import io.moj.mobile.module.utility.android.view.applyAttributeColor
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.core.ILogoutCallback
import io.moj.motion.base.core.model.vehicles.VehiclesStorage
import io.moj.motion.base.preferences.Preference
import io.moj.motion.data.api.V1Api
import io.moj.motion.data.api.V2Api
import io.moj.motion.libraries.zendeskIntegration.ZendeskIntegration

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

import retrofit2.Call
import retrofit2.Response

/**
 * Implements every callback listener used by the chain; each success handler either finishes the
 * chain or calls syncData with the following step's code, and most error handlers go through
 * onApiSyncError.
 */
class SplashFragment : BaseFragment(), SplashFragmentGetUserCallback.Listener,
    DeleteTransportCallback.Listener, GetMojiosCallback.Listener, GetVehiclesCallback.Listener,
    GetStorageCallback.Listener, UpdateStorageCallback.Listener, UpdateObserverCallback.Listener {

    companion object {
        private val TAG = SplashFragment::class.java.simpleName

        private const val TAG_DIALOG_SESSION_EXPIRED = "TAG_DIALOG_SESSION_EXPIRED"
        private const val TAG_DIALOG_GOOGLE_PLAY = "TAG_DIALOG_GOOGLE_PLAY"
        private const val EXTRA_OPEN_LOGIN_SCREEN = "EXTRA_OPEN_LOGIN_SCREEN"

        const val KEY_OBSERVER_ACTIVITIES = "activities-all"
        const val KEY_GCM_PREFIX = "gcm://"
        /**
         * These codes go to startActivityForResult and dialog targets and come back through
         * onActivityResult; the REQUEST_CODE_API_* codes below are passed to syncData and the
         * callbacks, so equal numbers in the two groups do not clash.
         */
        private const val REQUEST_CODE_UPDATE_PLAY_SERVICES = 1
        private const val REQUEST_CODE_LOGIN = 2
        private const val REQUEST_CODE_NO_PLAY_SERVICES = 3
        private const val REQUEST_CODE_SMS_VERIFICATION = 4
        private const val REQUEST_CODE_API_GET_USER = 1
        private const val REQUEST_CODE_API_REMOVE_OLD_TRANSPORT = 2
        private const val REQUEST_CODE_API_UPDATE_NOTIFICATION_TOKEN_MOJIO = 3
        private const val REQUEST_CODE_API_GET_MOJIOS = 6
        private const val REQUEST_CODE_API_GET_VEHICLES = 7
        private const val REQUEST_CODE_API_GET_STORAGE = 8
        /**
         * Activity result code for the terms screen; REQUEST_CODE_UPDATE_RA_TOS is instead a
         * syncData code whose callback leads back to the storage fetch.
         */
        private const val REQUEST_CODE_ROADSIDE_ACCEPTED_TERMS = 10
        private const val REQUEST_CODE_UPDATE_RA_TOS = 11

        /**
         * Stores the flag in the arguments bundle under EXTRA_OPEN_LOGIN_SCREEN; the default is
         * false.
         */
        fun newInstance(
            shouldOpenLoginScreen: Boolean = false
        ): SplashFragment {
            val args = bundleOf(
                EXTRA_OPEN_LOGIN_SCREEN to shouldOpenLoginScreen
            )
            val fragment = SplashFragment()
            fragment.arguments = args
            return fragment
        }
    }

    internal lateinit var root: View
    private var progressBar: ProgressBar? = null
    private var linearPoweredByMojio: LinearLayout? = null

    /**
     * Set only in onApiGetUserSuccess; later steps use user!!, so they must run after a successful
     * user fetch.
     */
    internal var user: User? = null

    /**
     * Set to true when SMS verification returns RESULT_OK, and passed on to
     * SplashActivity.finalizeInit.
     */
    private var firstLogin = false

    /**
     * Makes showPushRegistrationError show its toast at most once per fragment instance.
     */
    private var didShowPushRegistrationError = false

    /**
     * Exit lock: true while a login, add-phone or SMS-verification activity is open. It is
     * released in onActivityResult and also handed to SplashActivity.finalizeInit.
     */
    private val exitLock = AtomicBoolean()

    /**
     * The vehicle and Mojio results are kept here between the chained calls, because finalizeInit
     * only runs after the later storage step.
     */
    private val vehicleList = ArrayList<Vehicle>()
    private val mojioList = ArrayList<Mojio>()

    /**
     * Three states for the roadside terms: null means no answer is known yet, so the terms screen
     * is shown; true or false is written to storage through REQUEST_CODE_UPDATE_RA_TOS.
     */
    private var roadsideAssistanceTosAcceptance: Boolean? = null

    private val picasso: Picasso by inject()

    private var showOnMapToBeSaved: VehiclesStorage? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        root = inflater.inflate(R.layout.fragment_splash, container, false)

        progressBar = root.findViewById(R.id.progress)
        linearPoweredByMojio = root.findViewById(R.id.linear_powered_by_mojio)
        progressBar!!.applyAttributeColor(requireContext(), R.attr.welcomeForegroundColor)

        // INVISIBLE, unlike GONE, still keeps the space of the powered-by row in the layout when
        // the resource flag turns the row off.
        linearPoweredByMojio!!.visibility =
            if (resources.getBoolean(R.bool.splash_powered_by_enabled))
                View.VISIBLE else View.INVISIBLE

        return root
    }

    /**
     * Each resume restarts the chain from the user fetch, including the resume after returning
     * from a launched login, phone or terms activity.
     */
    override fun onResume() {
        super.onResume()

        initialize()
    }

    /**
     * Results from the launched activities decide whether the host activity finishes or the chain
     * continues on the next resume.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult()")

        when (requestCode) {
            REQUEST_CODE_NO_PLAY_SERVICES -> requireActivity().finish()
            REQUEST_CODE_LOGIN -> {
                // When login does not return RESULT_OK, the host is finished, but the extras are
                // still read and the lock is still released.
                if (resultCode != Activity.RESULT_OK) {
                    requireActivity().finish()
                }
                data?.apply {
                    // Login can return the user's roadside-terms choice; keeping it here lets
                    // onApiGetStorageSuccess write it to storage instead of showing the terms
                    // screen again.
                    if (hasExtra("RESULT_KEY_RA_ACCEPTANCE")) {
                        roadsideAssistanceTosAcceptance = data.getBooleanExtra(
                            "RESULT_KEY_RA_ACCEPTANCE",
                            false
                        )
                    }
                }
                // Releases the lock taken in startAppWithoutUser so the next resume can launch a
                // screen again if needed.
                unlock()
            }
            REQUEST_CODE_SMS_VERIFICATION -> {
                // RESULT_OK marks a first login for finalizeInit; any other result ends the host
                // activity.
                if (resultCode == Activity.RESULT_OK) {
                    firstLogin = true
                } else {
                    requireActivity().finish()
                }

                unlock()
            }
            REQUEST_CODE_ROADSIDE_ACCEPTED_TERMS -> {
                // Any result other than RESULT_OK is stored as a refusal (false), and the answer
                // is then written to storage.
                roadsideAssistanceTosAcceptance = resultCode == Activity.RESULT_OK
                syncData(REQUEST_CODE_UPDATE_RA_TOS)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Central dispatcher: each request code starts one network call, and its callback later calls
     * back in here with the next code. Order: user, remove old transports, observer token, then
     * after the phone check vehicles, Mojios, storage, plus the optional terms update.
     */
    override fun syncData(requestCode: Int) {
        when (requestCode) {
            REQUEST_CODE_API_GET_USER -> {
                Log.d(TAG, "Getting user from server...")
                requireContext().apply {
                    // The getUser call is wrapped in DataPersistingCallback; the result comes back
                    // as onApiGetUserSuccess, onApiGetUserError or onApiGetUserFailure.
                    get<MojioClient>().v2Api!!.getUser()
                        .enqueue(
                            DataPersistingCallback.wrap(this, SplashFragmentGetUserCallback(this@SplashFragment, this@SplashFragment, requestCode, true, Event.SPLASH_GET_USER_TIMEOUT))
                        )
                }
            }
            REQUEST_CODE_API_REMOVE_OLD_TRANSPORT -> {
                context?.apply {
                    val mojioClient = get<MojioClient>()
                    // A stored GCM id is removed before an FCM id. onRemoved clears the matching
                    // preference and calls this step again, so with both ids stored two deletes
                    // run before the token update.
                    if (!Preference.GCM_INSTANCE_ID.getValue(this).isNullOrEmpty()) {
                        mojioClient.pushNotificationApi!!
                            .deleteTransport(
                                KEY_GCM_PREFIX + Preference.GCM_INSTANCE_ID.getValue(this).orEmpty()
                            ).enqueue(DeleteTransportCallback(this@SplashFragment, this@SplashFragment, requestCode, true, false, Event.SPLASH_REMOVE_OLD_OBSERVER_TIMEOUT))
                    } else if (!Preference.FCM_INSTANCE_ID.getValue(this).isNullOrEmpty()) {
                        mojioClient.pushNotificationApi!!
                            .deleteTransport(
                                KEY_GCM_PREFIX + Preference.FCM_INSTANCE_ID.getValue(this).orEmpty()
                            ).enqueue(DeleteTransportCallback(this@SplashFragment, this@SplashFragment, requestCode, true, true, Event.SPLASH_REMOVE_OLD_OBSERVER_TIMEOUT))
                    } else {
                        // No old transport is left to remove, so the chain moves on to the
                        // observer registration.
                        syncData(REQUEST_CODE_API_UPDATE_NOTIFICATION_TOKEN_MOJIO)
                    }
                }
            }
            REQUEST_CODE_API_UPDATE_NOTIFICATION_TOKEN_MOJIO -> {
                Log.d(TAG, "Updating notification token...")
                context?.apply {
                    // The token comes from FCM_INSTANCE_ID_FOR_OLD_SENDER_ID. Without it the
                    // observer step is skipped and startup goes on with a one-time error toast.
                    val token = Preference.FCM_INSTANCE_ID_FOR_OLD_SENDER_ID.getValue(this)
                    token?.let {
                        updateNotificationsToken(it)
                    }

                    if (token == null) {
                        showPushRegistrationError()
                        startAppWithUser(this@SplashFragment.user!!)
                    }
                }
            }
            REQUEST_CODE_API_GET_MOJIOS -> {
                Log.d(TAG, "Getting Mojios from server...")
                requireContext().apply {
                    // Asks for at most the resource-configured number of Mojios, ordered by
                    // CreatedOn; onApiGetMojiosSuccess receives the list.
                    get<V2Api>()
                        .getMojios(
                            Query()
                                .top(resources.getInteger(R.integer.update_service_mojios_to_sync))
                                .orderBy("CreatedOn")
                        ).enqueue(DataPersistingCallback.wrap(this, GetMojiosCallback(this@SplashFragment, requestCode, true, Event.SPLASH_GET_MOJIOS_TIMEOUT)).withDelete(Mojio::class.java))
                }
            }
            REQUEST_CODE_API_GET_VEHICLES -> {
                Log.d(TAG, "Getting vehicles from server...")
                requireContext().apply {
                    // Same query shape as the Mojio step, with its own resource limit; the result
                    // arrives in onApiGetVehiclesSuccess.
                    get<V2Api>()
                        .getVehicles(
                            Query()
                                .top(resources.getInteger(R.integer.update_service_vehicles_to_sync))
                                .orderBy("CreatedOn")
                        )
                        .enqueue(GetVehiclesDataPersistingCallback(context, GetVehiclesCallback(this@SplashFragment, requestCode, true, Event.SPLASH_GET_VEHICLES_TIMEOUT)))
                }
            }
            REQUEST_CODE_API_GET_STORAGE -> {
                Log.d(TAG, "Getting storage from server...")
                requireContext().apply {
                    // Reads the user's storage through the V1 API, keyed by the user id set during
                    // the user step.
                    get<V1Api>()
                        .getStorage(Resource.USER.getPath(), this@SplashFragment.user!!.id)
                        .enqueue(DataPersistingCallback.wrap(this, GetStorageCallback(this@SplashFragment, requestCode, true)).withDelete(Storage::class.java))
                }
            }
            REQUEST_CODE_UPDATE_RA_TOS -> {
                // Does nothing while the terms answer is still null; otherwise it writes the
                // answer under the terms key, and onUpdateStorageSuccess then fetches storage
                // again.
                roadsideAssistanceTosAcceptance?.let {
                    val roadsideAcceptedTerms = it
                    StorageHelper.updateTosStatus(
                        requireContext().getApp(), getString(R.string.roadside_assistance_terms_acceptance_key), roadsideAcceptedTerms, UpdateStorageCallback(this@SplashFragment, requestCode, true)
                    )
                }
            }

        }
    }

    /**
     * Registers an activity observer under the fixed key "activities-all" whose transport is the
     * given token. The result comes back as onUpdateObserverSuccess or onUpdateObserverError, and
     * both continue to startAppWithUser.
     */
    private fun updateNotificationsToken(fcmToken: String) {
        val transport = Transport.forAndroid(fcmToken)

        val observer = Observer.Builder(KEY_OBSERVER_ACTIVITIES)
            .type(Observer.Type.ACTIVITY)
            .transport(transport)
            .timing(Timing.EDGE)
            .throttle(0, 0, 0, 0)
            .build()

        get<MojioClient>().pushNotificationApi!!
            .updateObserver(Resource.ACTIVITIES.getPath(), KEY_OBSERVER_ACTIVITIES, observer)
            .enqueue(
                UpdateObserverCallback(
                    this,
                    REQUEST_CODE_API_UPDATE_NOTIFICATION_TOKEN_MOJIO,
                    true,
                    Event.SPLASH_UPDATE_OBSERVER_TIMEOUT
                )
            )
    }

    /**
     * Cancel without request codes hides the progress bar and finishes the host activity.
     */
    override fun onCancelRequest() {
        super.onCancelRequest()
        progressBar!!.visibility = View.GONE
        activity?.finish()
    }

    /**
     * Custom cancel request handler.
     *
     * On cancel the user is logged out and the app starts again without a user.
     *
     * @param requestCodes Canceled network request codes.
     */
    override fun onCancelRequest(requestCodes: HashSet<Int>) {
        // This calls the base class's no-argument version, not the override above, so the host is
        // not finished here; logging out leads back to the login screen instead.
        super.onCancelRequest()
        progressBar!!.visibility = View.GONE
        requireContext().getApp().logout(LogoutCallback(this))
    }

    /**
     * A null user is handled like a failed authentication without an error dialog, which leads to
     * the login screen.
     */
    override fun onApiGetUserSuccess(user: User?) {
        if (user == null) {
            onAuthenticationFailure(false)
        } else {
            if (isAdded && resources.getBoolean(R.bool.app_evaluate_refresh_rate_enabled)) {
                Event.APP_REFRESH_USER_EVENT.track(requireContext())
            }
            this.user = user
            // The Zendesk email is the user's first email address, or null if the user has none.
            ZendeskIntegration.login(user.id, user.firstName, user.lastName, user.emails.firstOrNull()?.address)
            syncData(REQUEST_CODE_API_REMOVE_OLD_TRANSPORT)
        }
    }

    /**
     * The session-expired dialog appears only for a 401 when a primary user was stored earlier.
     * For example, a 401 with no stored user, or a 500, goes straight to the login screen.
     */
    override fun onApiGetUserError(call: Call<User>, response: Response<User>?) {
        context?.apply {
            onAuthenticationFailure(response?.code() == 401 && null != Preference.PRIMARY_USER.getValue(this))
        }
    }

    /**
     * A transport failure only shows a toast when debug info is turned on, and not when the cause
     * is the missing-access-token message; this method does not move the chain on.
     */
    override fun onApiGetUserFailure(call: Call<User>, t: Throwable?) {
        context?.apply {
            if (Preference.SHOW_DEBUG_INFO.getBooleanValue(this, false)) {
                val messageForReauthentication = t?.cause?.message
                if (messageForReauthentication != AuthInterceptor.NO_ACCESS_TOKEN_MSG) {
                    Toast.makeText(this, t?.localizedMessage
                        ?: "Unknown error", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * A retry that includes the user fetch is replaced by the login screen; other codes use the
     * base retry handling.
     */
    override fun onRetryRequest(requestCodes: HashSet<Int>) {
        if (requestCodes.contains(REQUEST_CODE_API_GET_USER)) {
            startAppWithoutUser()
        } else {
            super.onRetryRequest(requestCodes)
        }
    }

    override fun onUpdateObserverSuccess() {
        startAppWithUser(user!!)
    }

    /**
     * An observer failure does not stop startup: the error toast is shown once and the phone check
     * goes on.
     */
    override fun onUpdateObserverError(call: Call<Observer>, response: Response<Observer>?) {
        showPushRegistrationError()
        startAppWithUser(user!!)
    }

    /**
     * Returns early if the fragment has no context, so the chain stops when the fragment is
     * detached.
     */
    override fun onApiGetVehiclesSuccess(vehicles: List<Vehicle>?) {
        if (context == null) {
            return
        }
        Log.d(TAG, "Successfully retrieved vehicles from server.")

        // Clearing first keeps a restarted chain from adding duplicates to the earlier list.
        vehicleList.clear()
        vehicles?.apply { vehicleList.addAll(this) }

        syncData(REQUEST_CODE_API_GET_MOJIOS)
    }

    override fun onApiGetVehiclesError(call: Call<ListResponse<Vehicle>>, response: Response<ListResponse<Vehicle>>?) {
        onApiSyncError(response, REQUEST_CODE_API_GET_VEHICLES)
    }

    override fun onApiGetMojiosSuccess(mojios: List<Mojio>?) {
        if (context == null) {
            return
        }
        Log.d(TAG, "Successfully retrieved Mojios from server.")

        mojioList.clear()
        mojios?.apply { mojioList.addAll(this) }

        // Storage is fetched last because its success handler is the one that finishes the chain.
        syncData(REQUEST_CODE_API_GET_STORAGE)
    }

    override fun onApiGetMojiosError(call: Call<ListResponse<Mojio>>, response: Response<ListResponse<Mojio>>?) {
        onApiSyncError(response, REQUEST_CODE_API_GET_MOJIOS)
    }

    override fun onApiGetStorageSuccess(storageEntries: List<StorageEntry>?) {
        context?.apply {
            // The terms check only runs when the resource flag is on and storage entries exist. A
            // null list, also used for a 404, skips it.
            if (getBoolean(R.bool.sign_up_show_roadside_tos) && storageEntries != null) {
                val hasRsUserAcceptedActiveTos =
                    storageEntries.any {
                        // Only the key is checked, not its value, so any stored entry under the
                        // terms key counts as accepted.
                        it.key == getString(R.string.roadside_assistance_terms_acceptance_key)
                    }

                // The chain stops here and comes back through the terms update or the terms screen
                // result, which both fetch storage again.
                if (!hasRsUserAcceptedActiveTos) {
                    if (roadsideAssistanceTosAcceptance != null) {
                        syncData(REQUEST_CODE_UPDATE_RA_TOS)
                    } else {
                        showRoadsideToS()
                    }
                    return
                }
            }
        }

        // Builds the vehicles storage from the entries with the injected Gson, prefetches the
        // selected vehicle's image, and hands everything to the activity.
        val vehiclesData = VehiclesStorageUtils.fromStorageList(storageEntries, get<Gson>())
        fetchVehicleImage(vehiclesData)
        finalizeInit(mojioList, vehicleList, vehiclesData)
    }

    /**
     * Does nothing when there is no storage data or the fragment is not added. A missing or blank
     * image URL is skipped.
     */
    private fun fetchVehicleImage(vehiclesData: VehiclesStorage?) {
        if (vehiclesData == null) return
        if (isAdded) {
            val selectedVehicle = vehiclesData.getVehicle(Preference.SELECTED_ASSET.getValue(requireContext()))
            // Prefetch the selected vehicle's image so Picasso has it cached.
            val urlVehicle = selectedVehicle?.vehicleImage?.url ?: ""
            if (urlVehicle.isNotBlank()) {
                picasso.load(urlVehicle).fetch()
            }
        }
    }

    override fun onApiGetStorageError(call: Call<DataResponse<StorageEntry>>, response: Response<DataResponse<StorageEntry>>?) {
        onApiSyncError(response, REQUEST_CODE_API_GET_STORAGE)
    }

    /**
     * After a terms update, storage is fetched again so the terms check runs once more. Any other
     * request code treats the returned string as vehicles storage and finishes the chain directly.
     */
    override fun onUpdateStorageSuccess(storageData: String?, requestCode: Int) {
        if (requestCode == REQUEST_CODE_UPDATE_RA_TOS) {
            syncData(REQUEST_CODE_API_GET_STORAGE)
        } else {
            val vehiclesData = VehiclesStorageUtils.fromStorage(storageData, get<Gson>())
            finalizeInit(mojioList, vehicleList, vehiclesData)
        }
    }

    override fun onUpdateStorageError(call: Call<String>, response: Response<String>?, requestCode: Int) {
        onApiSyncError(response, requestCode)
    }

    /**
     * Clears only the id that was just deleted, then runs the removal step again so the other id,
     * or the observer update, comes next.
     */
    override fun onRemoved(instanceTypeFCM: Boolean) {
        context?.apply {
            if (instanceTypeFCM) {
                Preference.FCM_INSTANCE_ID.setValue(this, null, true)
            } else {
                Preference.GCM_INSTANCE_ID.setValue(this, null, true)
            }
        }
        syncData(REQUEST_CODE_API_REMOVE_OLD_TRANSPORT)
    }

    /**
     * Hides the progress bar and opens HomeActivity for the stored selected asset, without using
     * the network chain.
     */
    fun onOfflineSyncSuccess() {
        progressBar!!.visibility = View.GONE
        context?.apply {
            val intent = HomeActivity.newNormalStateIntent(this, Preference.SELECTED_ASSET.getValue(this))
            startActivity(intent)
        }
    }

    /**
     * Shows the progress bar and only starts the user fetch when Play services are usable;
     * otherwise a dialog handles the outcome.
     */
    private fun initialize() {
        progressBar!!.visibility = View.VISIBLE
        if (checkPlayServices()) {
            syncData(REQUEST_CODE_API_GET_USER)
        }
    }

    private fun checkPlayServices(): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val result = googleApiAvailability.isGooglePlayServicesAvailable(context)

        if (result != ConnectionResult.SUCCESS) {
            // A user-resolvable problem shows Google's own dialog with
            // REQUEST_CODE_UPDATE_PLAY_SERVICES, whose result goes to the base class; other
            // problems show a non-cancelable dialog whose result finishes the host.
            if (googleApiAvailability.isUserResolvableError(result)) {
                googleApiAvailability
                    .getErrorDialog(activity!!, result, REQUEST_CODE_UPDATE_PLAY_SERVICES)
                    .show()
            } else {
                Log.w(TAG, "PetTracker is ineligible for Google Play Services")

                context?.apply {
                    AlertDialogFragment.Builder(this)
                        .message(R.string.dialog_no_play_services_message)
                        .positiveButton(R.string.ok)
                        .cancelable(false)
                        .target(this@SplashFragment, REQUEST_CODE_NO_PLAY_SERVICES)
                        .show(parentFragmentManager, TAG_DIALOG_GOOGLE_PLAY)
                }
            }
            // Returning false keeps initialize from starting any network call.
            return false
        }
        return true
    }

    /**
     * Saves the user id, first email and creation time to preferences, then sends the user to add
     * a phone, verify a phone, or on to the data fetch.
     */
    private fun startAppWithUser(user: User) {
        context?.apply {
            Preference.PRIMARY_USER.setValue(this, user.id)

            user.emails?.firstOrNull()?.let {
                Preference.USER_EMAIL.setValue(this, it.address)
            }

            Preference.USER_CREATED_ON_TIME.setValue(this, user.createdOn.toLong())

            if (UserUtils.getAnyPhoneNumber(user) == null) {
                startAppWithUserWithNoPhone(user)
            } else {
                val expectedPhone = get<MojioAuthenticator>().phoneNumber
                // With an expected phone number from the authenticator, that exact number must be
                // verified; without one, any verified number is enough. For example, an expected
                // number that is not verified goes to SMS verification even if another number is
                // verified.
                if (expectedPhone != null && UserUtils.isPhoneNumberVerified(user, expectedPhone)
                    || expectedPhone == null && UserUtils.getFirstVerifiedPhoneNumber(user) != null) {
                    Event.login(this, user)
                    syncData(REQUEST_CODE_API_GET_VEHICLES)
                } else {
                    startAppWithUserWithUnverifiedPhone(user, expectedPhone)
                }
            }
        }
    }

    /**
     * Opens the login screen only if the exit lock is free, so two paths, such as a retry and a
     * logout callback, cannot both open it.
     */
    fun startAppWithoutUser() {
        Log.d(TAG, "startAppWithoutUser()")

        if (lock()) {
            progressBar!!.visibility = View.GONE

            context?.let {
                startActivityForResult(LoginActivity.newIntent(it), REQUEST_CODE_LOGIN)
            }
        }
    }

    /**
     * Opens the add-phone screen with a null number; it shares the SMS request code, so its result
     * is handled like SMS verification.
     */
    private fun startAppWithUserWithNoPhone(user: User) {
        Log.d(TAG, "startAppWithUserWithNoPhone()")

        if (lock()) {
            progressBar!!.visibility = View.GONE

            context?.apply {
                startActivityForResult(
                    AddUpdatePhoneActivity.newIntent(
                        this, user.id, null, true
                    ), REQUEST_CODE_SMS_VERIFICATION
                )
            }
        }
    }

    private fun startAppWithUserWithUnverifiedPhone(user: User, number: String?) {
        Log.d(TAG, "startAppWithUserWithUnverifiedPhone()")

        if (lock()) {
            progressBar!!.visibility = View.GONE
            // Uses the expected number if there is one, otherwise the user's last unverified
            // number.
            val phoneNumber = number ?: UserUtils.getLastUnverifiedPhoneNumber(user)
            context?.apply {
                startActivityForResult(
                    SmsVerificationActivity.newIntent(
                        this, user.id, phoneNumber, true
                    ), REQUEST_CODE_SMS_VERIFICATION
                )
            }
        }
    }

    /**
     * Does nothing if the host is not a SplashActivity; the exit lock is passed along so the
     * activity can share it.
     */
    fun finalizeInit(mojios: List<Mojio>, vehicles: List<Vehicle>, vehiclesStorage: VehiclesStorage?) {
        val splashActivity = activity as? SplashActivity
        splashActivity?.finalizeInit(mojios, vehicles, vehiclesStorage, firstLogin, exitLock)
    }

    private fun showPushRegistrationError() {
        if (!didShowPushRegistrationError) {
            didShowPushRegistrationError = true
            Toast.makeText(context, R.string.error_fcm_registration_failed, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Makes the progress bar visible again. With showError, the dialog's OK button logs out, and
     * LogoutCallback then opens login; without it, login opens directly.
     */
    private fun onAuthenticationFailure(showError: Boolean) {
        progressBar?.visibility = View.VISIBLE

        if (showError) {
            AlertDialogFragment
                .newInstance(
                    R.string.onboarding_disabled_dialog_title,
                    getString(R.string.error_token_logout),
                    getString(R.string.ok),
                    null,
                    false
                )
                .apply {
                    setOnClickListener(
                        DialogInterface.OnClickListener { _, _ ->
                            this@SplashFragment.requireContext().getApp().logout(LogoutCallback(this@SplashFragment))
                        }
                    )
                }
                .show(parentFragmentManager, TAG_DIALOG_SESSION_EXPIRED)
        } else {
            startAppWithoutUser()
        }
    }

    /**
     * Hides the progress bar, then picks a path from the response: no response logs out, 401 shows
     * the session-expired dialog, 404 only continues for storage, and any other code offers a
     * retry.
     */
    private fun onApiSyncError(response: Response<*>?, requestCode: Int) {
        progressBar!!.visibility = View.GONE

        if (response == null) {
            context?.apply {
                // This label only picks the API group named in the debug toast.
                val url = when (requestCode) {
                    REQUEST_CODE_API_GET_USER,
                    REQUEST_CODE_API_GET_MOJIOS,
                    REQUEST_CODE_API_GET_VEHICLES -> "V2 API"
                    REQUEST_CODE_API_UPDATE_NOTIFICATION_TOKEN_MOJIO -> "PUSH"
                    REQUEST_CODE_API_GET_STORAGE,
                    REQUEST_CODE_UPDATE_RA_TOS -> "V1 API"
                    else -> "Unknown"
                }
                if (Preference.SHOW_DEBUG_INFO.getBooleanValue(this, false)) {
                    Toast.makeText(this, "URL error: $url", Toast.LENGTH_LONG).show()
                }
                requireContext().getApp().logout(LogoutCallback(this@SplashFragment))
            }
        } else if (response.code() == 401) {
            onAuthenticationFailure(true)
        } else if (response.code() == 404) {
            // A 404 on storage is treated as empty storage. For example, a user who has never
            // saved storage still reaches finalizeInit; a 404 on any other step shows nothing.
            if (requestCode == REQUEST_CODE_API_GET_STORAGE) {
                // Missing storage is handled as empty storage
                onApiGetStorageSuccess(null)
            }
        } else {
            // dialogHelper may be null, and then no retry dialog appears.
            dialogHelper?.showRetryError(true, requestCode)
        }
    }

    /**
     * Atomically switches the lock from false to true. It returns false, and logs a warning, if a
     * screen is already open.
     */
    protected fun lock(): Boolean {
        Log.d(TAG, "Acquiring exit lock...")

        val ret = exitLock.compareAndSet(false, true)
        if (!ret) {
            Log.w(TAG, "Two parallel initializations executed, denying second...")
        }

        return ret
    }

    /**
     * Called when the launched login or SMS screen returns.
     */
    protected fun unlock() {
        Log.d(TAG, "Releasing exit lock...")
        exitLock.set(false)
    }

    /**
     * Holds the fragment through a WeakReference so a pending logout does not keep it alive. It
     * only opens login if the fragment is still resumed when logout finishes.
     */
    private class LogoutCallback(parent: SplashFragment) : ILogoutCallback {

        private val parentRef = WeakReference(parent)

        override fun onLogout() {
            parentRef.get()?.apply {
                if (isResumed) {
                    startAppWithoutUser()
                }
            }
        }
    }

    /**
     * The result comes back through REQUEST_CODE_ROADSIDE_ACCEPTED_TERMS in onActivityResult,
     * which writes the choice and fetches storage again.
     */
    private fun showRoadsideToS() {
        context?.apply {
            startActivityForResult(
                RoadsideAssistanceActivity.newRoadsideAssistanceIntent(this, null, null, false, true, true),
                REQUEST_CODE_ROADSIDE_ACCEPTED_TERMS
            )
        }
    }
}
