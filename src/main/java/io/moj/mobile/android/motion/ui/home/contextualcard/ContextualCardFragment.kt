/*
 * Shows one contextual card on the home screen and turns a tap on it into analytics events,
 * preference updates or a screen launch chosen by the card's concrete type. The card travels in
 * the fragment arguments and is read in onCreate. onCreateView inflates that card's layout and
 * builds a presenter over it, and onResume hands the card to the presenter to render, so these
 * three steps must run in that order. For an SOS card, a tap opens SosActivity for a result. A
 * RESULT_OK reply leads to syncData, which sends the SOS request, and SendSosCallback then reports
 * success or failure to the two onApiSendSos methods.
 */
package io.moj.mobile.android.motion.ui.home.contextualcard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.segment.analytics.Properties

import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.response.MessageResponse
import io.moj.java.sdk.model.values.Polyline
import io.moj.java.sdk.utils.TimeUtils as SdkTimeUtils
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.EmptyCallback
import io.moj.mobile.android.motion.data.callback.SendSosCallback
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.GasStationsActivityV2
import io.moj.mobile.android.motion.ui.home.HomeActivity
import io.moj.mobile.android.motion.ui.home.contextualcard.analytics.getDetailedTappedEvent
import io.moj.mobile.android.motion.ui.home.contextualcard.analytics.getTappedEvent
import io.moj.mobile.android.motion.ui.home.contextualcard.card.AirFilterAlertCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.AutomaticCrashDetectionInfoCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.BatteryAlertCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.BrakeFluidWarningCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.BusinessTripCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.ContextualCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.CreateGeofenceCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.DtcCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.GasStationsLowFuelCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.HasButtonVisibilityCondition
import io.moj.mobile.android.motion.ui.home.contextualcard.card.IncompleteCarProfileCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.IncompleteGeofenceCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.LowBatteryCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.LowFuelCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.MultipleDtcCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.OilWarningCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.OilWarningType
import io.moj.mobile.android.motion.ui.home.contextualcard.card.RoadsideRequestBookedCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.RoadsideRequestCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.RoadsideRequestSentCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.SmartFuelCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.SosSendCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.SosSetupCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.TirePressureWarningCard
import io.moj.mobile.android.motion.ui.settings.SettingsActivity
import io.moj.mobile.android.motion.ui.settings.autoCrashNotification.AutoCrashNotificationActivity
import io.moj.mobile.android.motion.ui.settings.cars.edit.CarActivity
import io.moj.mobile.android.motion.ui.settings.geofence.GeofenceActivity
import io.moj.mobile.android.motion.ui.settings.notifications.details.NotificationDetailActivity
import io.moj.mobile.android.motion.ui.shared.AlertDialogFragment
import io.moj.mobile.android.motion.ui.shared.ThemedSnackbar
import io.moj.mobile.android.motion.ui.sos.SosActivity
import io.moj.mobile.android.motion.util.MapUtils
import io.moj.mobile.android.motion.util.VehicleUtils
import io.moj.mobile.android.motion.util.extension.getBoolean
import io.moj.mobile.android.motion.util.extension.startIntentForMapActivity
import io.moj.mobile.android.motion.helper.GoogleApiClientHelper
import io.moj.mobile.module.utility.android.common.TimeUtils
import io.moj.mobile.module.utility.android.extension.getTAG
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.analytics.Screen
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.core.model.ModelStateError
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.LocalTimeUtils
import io.moj.motion.data.model.sos.SosErrorResponse

import java.io.IOException

import org.koin.android.ext.android.get

import retrofit2.Call
import retrofit2.Response

/**
 * Acts as the presenter's listener for taps and long presses, and as the SOS request listener
 * through SendSosCallback.
 */
class ContextualCardFragment : BaseFragment(), ContextualCardPresenter.ContextualCardListener, SendSosCallback.Listener {

    companion object {

        private val TAG = ContextualCardFragment::class.java.simpleName
        private val EXTRA_CARD = "EXTRA_CARD"
        private val TAG_DIALOG_SOS = "TAG_DIALOG_SOS"
        private val REQUEST_CODE_API_SEND_SOS = 0

        /**
         * Matched in onActivityResult and syncData, and passed to SendSosCallback, so one value
         * links the SosActivity result, the API request and its callback.
         */
        private val REQUEST_CODE_SEND_SOS = 0

        /**
         * Use this factory rather than the constructor, because onCreate calls requireArguments()
         * and fails if the card was never stored under EXTRA_CARD.
         */
        fun newInstance(
            contextualCard: ContextualCard
        ): ContextualCardFragment {
            val fragment = ContextualCardFragment()
            val args = Bundle()
            // The card is stored as Serializable, so every ContextualCard subtype passed here must
            // serialize for the fragment to be restored.
            args.putSerializable(EXTRA_CARD, contextualCard)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set once in onCreate from the arguments; any read before onCreate throws because the
     * property is lateinit.
     */
    internal lateinit var cardPresentationModel: ContextualCard
        private set

    private var tripCall: Call<Polyline>? = null

    private lateinit var presenter: ContextualCardPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast fails at once if the argument is missing or has another type, rather than
        // leaving a null card to fail later.
        cardPresentationModel = requireArguments().getSerializable(EXTRA_CARD) as ContextualCard
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Each card type chooses its own layout, so the presenter binds against whatever view this
        // card inflates.
        val view = inflater.inflate(cardPresentationModel.getLayoutRes(), container, false)
        // Created here and not in onCreate because it needs the inflated view; onResume relies on
        // this having already run.
        presenter = ContextualCardPresenter(view, this)
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Only a RESULT_OK reply from SosActivity triggers the network send; a cancelled or
            // failed result does nothing here.
            REQUEST_CODE_SEND_SOS -> {
                if (resultCode == Activity.RESULT_OK) {
                    syncData(REQUEST_CODE_SEND_SOS)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * A long press matters only for SmartFuelCard; for every other card type the safe cast yields
     * null and nothing happens.
     */
    override fun onLong() {
        (cardPresentationModel as? SmartFuelCard)?.also { card ->
            get<MojioClient>().sfApi?.pokeSmartFuelNotification(card.vehicle.id, card.vehicle.mojioId)
                ?.enqueue(EmptyCallback(card.context, card.javaClass.simpleName, "pokeSmartFuelNotification"))
        }
    }

    override fun onCardActionClicked() {
        fun todayBeginning(context: Context): Long = TimeUtils.getBeginningOfDay(LocalTimeUtils.getCurrentLocalTime(context))

        // Captured once so the smart casts in the when branches below apply to a stable local
        // value.
        val card = cardPresentationModel
        // Tire pressure taps are tracked later, inside their own navigate block, because those
        // events need vehicle and status properties.
        if (card !is TirePressureWarningCard) {
            trackEvent(card.getTappedEvent())
            trackEvent(card.getDetailedTappedEvent())
        }
        when (card) {
            is OilWarningCard -> {
                if (card.warningType == OilWarningType.TEMPERATURE) {
                    Toast.makeText(requireContext(), "not yet implemented", Toast.LENGTH_LONG).show()
                } else
                    navigate { context ->
                        val title = getString(card.warningType.screenTitleResId)
                        // A missing timestamp becomes 0L, so the detail screen receives epoch zero
                        // rather than null.
                        val timestamp = card.timestamp?.let { SdkTimeUtils.convertTimestampToMillis(it) } ?: 0L
                        NotificationDetailActivity.newIntentForOilEvent(context,
                            card.vehicleId,
                            title,
                            card.assetName,
                            timestamp,
                            getString(card.warningType.keyResId),
                            false)
                    }
            }

            is TirePressureWarningCard -> {
                // Both tracking calls sit inside navigate, so they run only when the fragment
                // still has a context.
                navigate { context ->
                    val props = Properties().apply {
                        putValue(Event.PROPERTIES_VEHICLE_ID, card.vehicleId)
                        putValue(Event.PROPERTIES_TIRE_PRESSURE_STATUS_CODE, getString(R.string.vehicle_timeline_type_tire_pressure))
                    }
                    trackEvent(cardPresentationModel.getTappedEvent(), props)
                    trackEvent(cardPresentationModel.getDetailedTappedEvent(), props)
                    NotificationDetailActivity.newIntentForTirePressureEvent(context,
                        card.vehicleId,
                        getString(R.string.vehicle_timeline_type_tire_pressure),
                        card.assetName,
                        card.timestamp?.let { SdkTimeUtils.convertTimestampToMillis(it) } ?: 0L,
                        card.description,
                        false)
                }
            }

            is DtcCard -> navigate {
                NotificationDetailActivity.newIntentForDtc(requireContext(),
                    card.vehicleId,
                    getString(R.string.notification_details_dtc_screen_title),
                    card.assetName,
                    SdkTimeUtils.convertTimestampToMillis(card.timestamp),
                    card.code,
                    card.riskSeverity,
                    card.description,
                    null, null, null,
                    false)
            }
            is MultipleDtcCard -> navigate { context -> SettingsActivity.newDtcIntent(context, card.vehicleId) }

            is LowFuelCard -> navigate { context ->
                if (!card.context.getBoolean(R.bool.dashboard_fuel_linking_to_gas_stations_enabled)) {
                    // With the gas-station feature flag off, this opens a map search for gas
                    // stations near the user's last known location instead of the in-app list.
                    MapUtils.newGoogleMapsSearchIntent(
                        get<GoogleApiClientHelper>().lastUserLocation,
                        null,
                        getString(R.string.detail_map_query_gas_station)
                    )
                } else navigateToGasStationList(card.vehicle)
            }

            is GasStationsLowFuelCard -> navigate { navigateToGasStationList(card.vehicle) }

            is SmartFuelCard -> {
                // This branch sends its own navigate event on top of the two generic tap events
                // already tracked above.
                trackEvent(Event.CONTEXT_CARD_SMART_FUEL_NAVIGATE_TAPPED)
                // A station without address1 produces no map intent, so the tap only records
                // analytics.
                card.gasStation.address1?.let {
                    // The 0,0 coordinates are paired with a text query, so the map app looks up
                    // the encoded address; for example, "1 Main St" becomes q=1%20Main%20St.
                    val geoUri = "geo:0,0?q=${Uri.encode(it)}"
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(geoUri))
                    card.context.startIntentForMapActivity(
                        intent,
                        TAG)
                }
            }

            is LowBatteryCard -> navigate {
                    context -> SettingsActivity.newBatteryIntent(context, card.vehicle, card.isZte)
            }

            is BrakeFluidWarningCard -> navigate { context ->
                NotificationDetailActivity.newIntentForBrakeFluidEvent(
                    context,
                    card.vehicleId,
                    getString(R.string.vehicle_timeline_type_brake_fluid_level_screen_title),
                    card.assetName,
                    SdkTimeUtils.convertTimestampToMillis(card.timestamp),
                    getString(R.string.vehicle_timeline_type_brake_fluid_level_screen_title),
                    false)
            }

            is IncompleteCarProfileCard -> navigate {
                    context -> CarActivity.newIntent(context, card.vehicleId, true)
            }

            is RoadsideRequestCard -> {
                // Provider name and phone are read before navigate so the lambda passes plain
                // values to the home screen intent.
                val providerName = card.allstateRequestResponse.providerName
                val phone = card.allstateRequestResponse.phone
                // The visibility flag is read through HasButtonVisibilityCondition, not from the
                // concrete card type.
                navigate { HomeActivity.newNormalDRACanceledIntent(it, (card as HasButtonVisibilityCondition).isActionButtonVisible, phone, providerName) }
            }

            is RoadsideRequestBookedCard -> {
                val providerName = card.allstateRequestResponse.providerName
                val phone = card.allstateRequestResponse.phone
                navigate { HomeActivity.newNormalDRACanceledIntent(it, (card as HasButtonVisibilityCondition).isActionButtonVisible, phone, providerName) }
            }

            is AirFilterAlertCard -> navigate {
                    context ->
                NotificationDetailActivity.newIntentForAirFilterPrediction(context, card.vehicleId, null, card.vehicleName, card.timestamp, false)
            }

            is BatteryAlertCard -> {
                navigate {
                    context -> NotificationDetailActivity.newIntentForBatteryPrediction(context, card.vehicleId, null, card.vehicleName, card.timestamp, false)
                }
            }

            is RoadsideRequestSentCard -> {
                // Unlike the two other roadside branches, this one always passes true for button
                // visibility, with no phone number and an empty provider name.
                navigate { context ->
                    HomeActivity.newNormalDRACanceledIntent(context, true, null,  "")
                }
            }

            is BusinessTripCard -> {
                (activity as HomeActivity).navigateToTimelineWithTutorial()
                // The business card is hidden from then on by storing false, but only when a
                // context is attached; the timeline navigation above runs first either way.
                context?.let {
                    Preference.SHOW_BUSINESS_CARD.setValue(it, false)
                }
            }

            is AutomaticCrashDetectionInfoCard -> context?.apply {
                // orEmpty handles a preference that was never written, and toMutableSet works on a
                // copy before storing it back; a vehicle id already in the set is simply kept
                // once.
                Preference.SHOW_AUTOMATIC_CRASH_DETECTION_INFO_CARD.getStringSet(this).orEmpty().toMutableSet()
                    .also {
                        it.add(card.vehicleId)
                        Preference.SHOW_AUTOMATIC_CRASH_DETECTION_INFO_CARD.putStringSet(this, it)
                    }

                // Launched through the context directly, not through navigate, so no tag-based
                // intent helper is involved.
                startActivity(AutoCrashNotificationActivity.newIntent(this))
            }

            is SosSetupCard -> navigate { context ->
                SettingsActivity.newSosIntent(context)
            }
            is SosSendCard -> context?.apply {
                // Opens SosActivity for a result; the SOS request itself is sent only after that
                // screen returns RESULT_OK.
                sendSosPrompt(this)
            }

            is CreateGeofenceCard -> context?.apply {
                // The hide flag is written before navigation, so the create-geofence card stays
                // hidden even if the user leaves the geofence screen without saving.
                Preference.HIDE_CREATE_GEOFENCE_CARD.setValue(this, true)
                navigate { GeofenceActivity.newIntentNoIntro(it, card.hasGeofence) }
            }

            is IncompleteGeofenceCard -> {
                navigate { GeofenceActivity.newIntentForEdit(it, card.geofenceId) }
            }

            else -> context?.apply {
                Toast.makeText(this, "Not Implemented!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Builds the intent only when a context is attached and passes it to startIntentForMapActivity
     * with that context's tag, so a tap after detach is silently dropped.
     */
    private fun navigate(block: (Context) -> Intent) {
        context?.also { context ->
            context.startIntentForMapActivity(block(context), context.getTAG())
        }
    }

    /**
     * The safe cast makes this a no-op for anything except SosSendCard, which the caller already
     * guarantees.
     */
    private fun sendSosPrompt(context: Context) {
        (cardPresentationModel as? SosSendCard)
            ?.let { sfCard ->
                startActivityForResult(SosActivity.newIntent(context, sfCard.vehicleId), REQUEST_CODE_SEND_SOS)
            }
    }

    /**
     * Returns an intent and does not start anything itself; callers run it through navigate. A
     * vehicle with no location, or no lat or lng, gets 0.0 for that coordinate.
     */
    internal fun navigateToGasStationList(vehicle: Vehicle): Intent {
        val location = Location("").apply {
            latitude = vehicle.location?.lat?.toDouble() ?: 0.0
            longitude = vehicle.location?.lng?.toDouble() ?: 0.0
        }
        // requireContext throws if the fragment is detached; navigate only invokes this while a
        // context exists.
        return GasStationsActivityV2.newIntent(requireContext(),
            vehicle.id,
            VehicleUtils.normalizeVehicleName(requireContext(), vehicle),
            location)
    }

    /**
     * Gives each card its own screen name, for example "LowFuelCard" becomes "LowFuel"; a class
     * name without the suffix is kept unchanged.
     */
    override fun getScreenSuffix(): String = cardPresentationModel.javaClass.simpleName.removeSuffix("Card")

    /**
     * Only tire pressure cards add screen properties; for all other cards this returns null.
     */
    override fun getScreenProperties(): Properties? =
        (cardPresentationModel as? TirePressureWarningCard)?.let {
            Properties().apply {
                putValue(Screen.PROPERTIES_VEHICLE_ID, it.vehicleId)
                putValue(Screen.PROPERTIES_TIRE_PRESSURE_STATUS_CODE, getString(R.string.vehicle_timeline_type_tire_pressure))
            }
        }

    override fun syncData(requestCode: Int) {
        when (requestCode) {
            REQUEST_CODE_SEND_SOS -> {
                // Returns without sending when the card is not an SOS card, so a stray result code
                // cannot fire an SOS request.
                val card = cardPresentationModel as? SosSendCard ?: return

                // The progress dialog stays up until one of the onApiSendSos callbacks dismisses
                // it.
                dialogHelper?.showProgress(R.string.sending)

                // If sfApi is null, nothing is enqueued and no callback ever dismisses the
                // progress dialog shown above.
                get<MojioClient>()
                    .sfApi?.sendSos(card.vehicleId)
                    ?.enqueue(SendSosCallback(this, REQUEST_CODE_SEND_SOS, true))
            }

            else -> super.syncData(requestCode)
        }
    }

    /**
     * The snackbar is shown only while the fragment still has a view; the progress dialog is
     * dismissed either way.
     */
    override fun onApiSendSosSuccess(requestCode: Int, response: Response<Void>?) {
        dialogHelper?.dismissProgress()
        view?.apply {
            ThemedSnackbar.DEFAULT.make(this, getString(R.string.sos_sent), Snackbar.LENGTH_SHORT).show()
        }
    }

    override fun onApiSendSosError(requestCode: Int, response: Response<Void>?) {
        dialogHelper?.dismissProgress()
        // Only 400 and 404 responses carry a body that is parsed for a message; 403 and every
        // other code take the fixed paths below.
        if (response?.code() == 400 || response?.code() == 404) {
            val gson = Gson()
            try {
                // The error body can only be consumed once
                val body = response?.errorBody()?.string()
                // A MessageResponse with no message is turned into a JsonSyntaxException so the
                // same catch falls back to SosErrorResponse parsing, for example a body with only
                // an error field.
                val messageResponse = try {
                    gson.fromJson(body, MessageResponse::class.java)?.message
                        ?: throw JsonSyntaxException("Could not parse response into a MessageResponse object")
                } catch (ex: JsonSyntaxException) {
                    // A body that fits neither shape throws again here, and the outer catch then
                    // shows the generic network error.
                    gson.fromJson(body, SosErrorResponse::class.java)?.error
                }

                // apply returns the context itself, so the trailing return runs only when the
                // fragment is detached and no dialog can be built.
                context?.apply {
                    // The generic network error is shown when no message was parsed or fromError
                    // gives null; once a dialog is shown, that fallback is skipped.
                    messageResponse?.let { ModelStateError.fromError(it) }
                        ?.let { error ->
                            parentFragmentManager.also {
                                dialogHelper?.dismissProgress()
                                // The dialog text comes from the resource id on the mapped error,
                                // not from the raw server message.
                                val dialog = AlertDialogFragment.Builder(this)
                                    .title(R.string.dialog_title_network_error)
                                    .message(getString(error.resId))
                                    .positiveButton(R.string.ok)
                                    .build()
                                dialog.show(it, AlertDialogFragment::class.java.simpleName)
                            }
                        } ?: dialogHelper?.showNetworkError(true)
                } ?: return

            } catch (ex: IOException) {
                // Reading the error body as a string can throw IOException, which is reported the
                // same way as an unparseable body.
                dialogHelper?.showNetworkError(true)
            } catch (ex: JsonSyntaxException) {
                dialogHelper?.showNetworkError(true)
            }
        } else if (response?.code() == 403) {
            dialogHelper?.dismissProgress()
            // A 403 always shows the invalid-jurisdiction message, whatever the response body
            // holds.
            dialogHelper?.showErrorMessageDialog(R.string.dialog_title_network_error, getString(R.string.sos_error_invalid_jurisdiction), true)
        } else {
            dialogHelper?.showNetworkError(true, 0)
        }
    }

    override fun onResume() {
        super.onResume()
        // The card is rendered on every resume, so the presenter sees the same card again after
        // the user returns from another screen.
        presenter.displayCard(cardPresentationModel)

        // Reattaches a surviving SOS dialog to this fragment under its tag and request code, so
        // that dialog's results still reach this fragment after recreation.
        restoreTargetFragment(TAG_DIALOG_SOS, this, REQUEST_CODE_API_SEND_SOS)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels any pending trip request when the view goes away, so its callback does not run
        // against a destroyed view.
        tripCall?.cancel()
    }
}
