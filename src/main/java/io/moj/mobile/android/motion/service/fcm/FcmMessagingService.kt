/*
 * Receives Firebase Cloud Messaging pushes and turns platform vehicle events into refreshed local
 * data, analytics events and system notifications. onMessageReceived drops every push when no
 * account of the app's account type exists. Otherwise it lets the Intercom client, then the
 * Zendesk integration, claim the push, and only an unclaimed data map reaches handleFcmMessage.
 * That method routes on the "observer" value: ignition pushes parse a Vehicle and re-fetch it,
 * while activity pushes parse an ActivityObject, classify it into an ActivityMotionStreamType,
 * queue API refreshes, and build a tap intent, a sound choice and a per-vehicle group summary
 * notification. Token refreshes start GetFirebaseTokensTask.
 */
package io.moj.mobile.android.motion.service.fcm

import android.accounts.AccountManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.google.android.gms.maps.model.LatLng
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import io.intercom.android.sdk.push.IntercomPushClient
import io.moj.java.sdk.Query
import io.moj.java.sdk.logging.Log
import io.moj.java.sdk.model.Mojio
import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.enums.RiskSeverity
import io.moj.java.sdk.model.response.ListResponse
import io.moj.java.sdk.model.stream.ActivityObject
import io.moj.java.sdk.model.stream.IconType
import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.DataPersistingCallback
import io.moj.mobile.android.motion.data.callback.EmptyCallback
import io.moj.mobile.android.motion.data.callback.GetVehiclesDataPersistingCallback
import io.moj.mobile.android.motion.data.callback.LoggingCallback
import io.moj.mobile.android.motion.data.model.activity_streams.ActivityMotionStreamType
import io.moj.mobile.android.motion.ui.ToolbarActivity
import io.moj.mobile.android.motion.ui.ecall.CrashCallActivity
import io.moj.mobile.android.motion.ui.ecall.countdown.CancelECallBroadcastReceiver
import io.moj.mobile.android.motion.ui.featureNavigation.VinVerificationActivityFeatureNavigator
import io.moj.mobile.android.motion.ui.home.HomeActivity
import io.moj.mobile.android.motion.ui.home.contextualcard.card.OilWarningType
import io.moj.mobile.android.motion.ui.settings.notifications.details.NotificationDetailActivity
import io.moj.mobile.android.motion.ui.shared.NotificationSound
import io.moj.mobile.android.motion.util.AccountUtils
import io.moj.mobile.android.motion.util.ActivityObjectUtils
import io.moj.mobile.android.motion.util.NotificationUtils
import io.moj.mobile.android.motion.util.extension.getApp
import io.moj.mobile.module.utility.android.arch.state.BaseResult
import io.moj.mobile.module.utility.android.extension.resolveColorRes
import io.moj.mobile.module.utility.android.extension.TAG
import io.moj.mobile.module.utility.android.validation.SanityUtils
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.helper.FlavourManager
import io.moj.motion.base.util.ContentUtils
import io.moj.motion.base.util.LocalTimeUtils
import io.moj.motion.data.cache.timeline.TimelineItem
import io.moj.motion.data.datasource.TimelineDataSource
import io.moj.motion.libraries.zendeskIntegration.ZendeskIntegration
import io.moj.motion.timeline.view.activities.TripDetailsActivity

import kotlin.math.abs
import kotlin.random.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.koin.android.ext.android.getKoin

import retrofit2.Call
import retrofit2.Response

/**
 * The platform creates this service and calls it once per message or token. It holds no instance
 * fields, so nothing carries over between messages except the constants in the companion object.
 */
class FcmMessagingService : FirebaseMessagingService() {

    /**
     * String keys for the incoming FCM data map, observer values, and analytics parameter names,
     * plus the thresholds used when handling pushes.
     */
    companion object {
        private val TAG = FcmMessagingService::class.java.simpleName
        /**
         * Data-map key whose value selects the handler. handleFcmMessage ignores a push that lacks
         * this key or FCM_OBSERVER_ENTITY.
         */
        private const val FCM_OBSERVER_KEY = "observer"
        /**
         * Data-map key that holds the JSON payload: a Vehicle for ignition pushes, an
         * ActivityObject for activity pushes.
         */
        private const val FCM_OBSERVER_ENTITY = "entity"
        /**
         * Observer value that sends the entity to onIgnitionObserver.
         */
        private const val KEY_OBSERVER_IGNITION = "ignition-all"
        /**
         * Observer value that sends the entity to onVehicleNotification. Any observer value other
         * than these two is silently ignored.
         */
        private const val KEY_OBSERVER_ACTIVITIES = "activities-all"
        /**
         * Analytics parameter name for RemoteMessage.sentTime, as a decimal string, in
         * delayed-notification events.
         */
        private const val KEY_GOOGLE_SENT_EPOCH = "PushSrvc_Notif_Sent"
        /**
         * Analytics parameter name for the device's current local time at the moment of handling.
         */
        private const val KEY_DEVICE_NOW_EPOCH = "App_Notif_Received"
        /**
         * Analytics parameter name for the FCM message id, which may be null.
         */
        private const val KEY_GOOGLE_MESSAGE_ID = "Notif_MessageId"
        /**
         * Analytics parameter name for the ActivityObject's published time. Only activity pushes
         * report it.
         */
        private const val KEY_PUBLISHED_EPOCH = "Platform_Notif_Published"
        /**
         * Analytics parameter name for the actor id of the activity.
         */
        private const val KEY_USER_ID = "User_Id"
        /**
         * Analytics parameter name for the ActivityMotionStreamType rendered with toString.
         */
        private const val KEY_NOTIFICATION_TYPE = "Notif_Type"
        /**
         * Analytics parameter name for the ActivityObject id.
         */
        private const val KEY_NOTIFICATION_ID = "Notif_Id"
        /**
         * Analytics parameter name for the computed delay: received time minus the reference send
         * time.
         */
        private const val KEY_TIME_DIF = "Notif_TimeDif"
        /**
         * This is the minimum milliseconds that will consider the delay as too large.
         */
        private const val MIN_DELAY_THRESHOLD = 15000L
        /** Number of timeline entities loaded when a trip ended notification arrives. */
        private const val ENTITIES_TO_LOAD_NUM = 1
    }

    /**
     * Called when FCM issues a new registration token. The token is only logged here;
     * GetFirebaseTokensTask is started with the application context so it can do the follow-up
     * work.
     */
    override fun onNewToken(newToken: String) {
        super.onNewToken(newToken)

        // The full token is written to the log at info level.
        Log.i(TAG, "Refreshed token: $newToken")
        // The task gets applicationContext rather than the service, so it does not hold the
        // service instance.
        GetFirebaseTokensTask(applicationContext).execute()
    }

    /**
     * Entry point for each incoming push. Handlers are tried in a fixed order: Intercom first,
     * then Zendesk, then the app's own observer routing. Each one runs only if no earlier one
     * claimed the message.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        val from = message.from
        val data = message.data
        Log.i(TAG, "Received FCM message\tfrom=$from\tdata=$data")

        // Looks up accounts of the app's own account type. An empty array means nobody is signed
        // in.
        val accounts = AccountManager.get(getApp()).getAccountsByType(AccountUtils.getMojioAccountType(getApp()))

        // This return happens before any handler runs, so Intercom and Zendesk pushes are dropped
        // as well as platform pushes.
        if (accounts.isEmpty()) {
            Log.w(TAG, "User not logged in, suppressing notification")

            return
        }

        // Set when the Intercom client recognises the data map as its own push, so no other
        // handler sees it.
        var intercomHandledMessage = false
        // The Intercom check runs only when the app_analytics_enabled boolean resource is true.
        // With it false, Intercom pushes fall through to Zendesk and then to handleFcmMessage.
        if (resources.getBoolean(R.bool.app_analytics_enabled)) {
            val intercomMessagingClient = IntercomPushClient()
            // isIntercomPush inspects the raw data map. handlePush then takes over display, using
            // the Application object.
            if (intercomMessagingClient.isIntercomPush(data)) {
                intercomMessagingClient.handlePush(application, data)
                intercomHandledMessage = true
            }
        }

        // Zendesk is consulted only when Intercom did not claim the push and a channel key is
        // configured.
        var zenDeskHandledMessage = false
        if (!intercomHandledMessage && ZendeskIntegration.hasChannelKey()) {
            // MESSAGING_SHOULD_DISPLAY posts the Zendesk notification and claims the push.
            // MESSAGING_SHOULD_NOT_DISPLAY claims it without showing anything. Any other response
            // leaves the push for the app's own handling.
            when (ZendeskIntegration.pushShouldBeDisplayed(data)) {
                ZendeskIntegration.PushResponsibility.MESSAGING_SHOULD_DISPLAY -> {
                    ZendeskIntegration.displayNotification(this, data)
                    zenDeskHandledMessage = true
                }
                ZendeskIntegration.PushResponsibility.MESSAGING_SHOULD_NOT_DISPLAY -> {
                    zenDeskHandledMessage = true
                }
                else -> {
                }
            }
        }

        // Only pushes that neither SDK claimed reach the platform handler, which receives the FCM
        // message id and sent time for delay tracking.
        if (!intercomHandledMessage && !zenDeskHandledMessage) {
            handleFcmMessage(data, message.messageId, message.sentTime)
        }
    }

    /**
     * Dispatches a platform push by its observer value. Maps without both the observer and entity
     * keys, or with an unrecognised observer value, are dropped without logging.
     */
    private fun handleFcmMessage(data: Map<String, String>?, messageId: String?,
                                 messageSentTime: Long) {
        // This should not happen, but better to be safe than sorry.
        if (data == null) {
            // A null map ends handling with no log and no notification.
            return
        }

        // Validate our data contains a "observer" and "entity" keys
        if (data.containsKey(FCM_OBSERVER_KEY) && data.containsKey(FCM_OBSERVER_ENTITY)) {
            // Check whether if ignition changed or a vehicle notification has been received
            when (data[FCM_OBSERVER_KEY]) {
                // When Ignition changes
                KEY_OBSERVER_IGNITION -> {
                    // The entity is a JSON string. It is null-checked even though containsKey
                    // passed, because the map's value type allows null.
                    val entity = data[FCM_OBSERVER_ENTITY]

                    if (entity != null) {
                        // The Boolean result of the ignition handler is not used on this path.
                        onIgnitionObserver(entity, messageId, messageSentTime)
                    }
                }
                // When a vehicle activity (notification) is received
                KEY_OBSERVER_ACTIVITIES -> {
                    // Same extraction as the ignition branch, read again for this branch.
                    val entity = data[FCM_OBSERVER_ENTITY]

                    if (entity != null) {
                        // Hands the raw activity JSON plus the FCM message id and sent time to the
                        // activity handler.
                        onVehicleNotification(entity, messageId, messageSentTime)
                    }
                }
            }
        }
    }

    /**
     * Method that handles the ignition change notification
     */
    private fun onIgnitionObserver(entity: String, messageId: String?,
                                   messageSentTime: Long): Boolean {
        // The delay here is measured from the FCM sent time to the local current time. For
        // example, sent 50,000 and now 70,000 gives 20,000, which is at least MIN_DELAY_THRESHOLD
        // (15,000), so an event is tracked. Now 60,000 gives 10,000, and nothing is tracked.
        val nowTimeThatNotifWasReceived = LocalTimeUtils.getCurrentLocalTime(this)
        val timeDif = nowTimeThatNotifWasReceived - messageSentTime
        if (timeDif >= MIN_DELAY_THRESHOLD) {
            // The delayed-notification event is recorded before the payload is parsed, so a delay
            // is reported even for an entity that later proves invalid.
            Event.trackDelayedNotification(this, Pair(KEY_GOOGLE_MESSAGE_ID, messageId),
                                           Pair(KEY_GOOGLE_SENT_EPOCH, messageSentTime.toString()),
                                           Pair(KEY_DEVICE_NOW_EPOCH,
                                                nowTimeThatNotifWasReceived.toString()),
                                           Pair(KEY_TIME_DIF, timeDif.toString()))
        }

        // Gson returns null for empty input and throws JsonSyntaxException on malformed JSON. Both
        // cases, like a missing id or ignition state, are logged and the push is dropped.
        val vehicle = try {
            // A fresh Gson instance with default settings maps the JSON onto the SDK Vehicle
            // model.
            Gson().fromJson(entity, Vehicle::class.java)
        } catch (e: JsonSyntaxException) {
            // The exception is swallowed, so the invalid-vehicle warning below is the only trace
            // of malformed JSON.
            null
        }

        // Checks if vehicle is valid
        if (vehicle == null || TextUtils.isEmpty(vehicle.id) || SanityUtils.isNull(vehicle.ignitionState)) {
            // The whole entity string goes to the warning log.
            Log.w(TAG, "Vehicle $entity is invalid")
            // Returning false here means no vehicle refresh is queued.
            return false
        }

        // The id is known to be non-empty after the check above and is used as the API path value.
        val vehicleId = vehicle.id
        // The cast assumes the application object is the app's App class, which
        // DataPersistingCallback requires.
        val app = application as App
        // Refresh the vehicle data
        getKoin().get<MojioClient>().v2Api!!.getVehicle(vehicleId).enqueue(
                DataPersistingCallback(app, TAG, "GetVehicle"))

        // True means only that the request was enqueued. The response is handled later,
        // asynchronously, by DataPersistingCallback under the "GetVehicle" label.
        return true
    }

    /**
     * Method that handles the received new vehicle notification/activity
     */
    private fun onVehicleNotification(entity: String, messageId: String?,
                                      messageSentTime: Long): Boolean {
        // Deserialize our received vehicle notification
        val activityObject = try {
            // Null from Gson and a JsonSyntaxException both end the method with false, before any
            // type lookup, analytics event or refresh. ActivityMotionStreamType.fromActivityObject
            // returning null ends it the same way.
            Gson().fromJson(entity, ActivityObject::class.java)
        } catch (e: JsonSyntaxException) {
            null
        } ?: return false
        // Get notification type
        val type = ActivityMotionStreamType.fromActivityObject(this, activityObject) ?: return false
        // Gets time when it was published
        val timeThatNotifWasSent = activityObject.published
        // Gets the time when it was received in the phone
        val nowTimeThatNotifWasReceived = LocalTimeUtils.getCurrentLocalTime(this)
        // Calculate the time difference between when it was sent to when it was received
        val timeDif = nowTimeThatNotifWasReceived - timeThatNotifWasSent
        // if time difference > min threshold
        if (timeDif >= MIN_DELAY_THRESHOLD) {
            // Unlike the ignition path, the delay here is measured from activityObject.published,
            // not the FCM sent time; both are reported. For example, published 100,000 and
            // received 118,000 gives 18,000, which is at least 15,000, so the event is sent with
            // type, ids and both timestamps.
            Event.trackDelayedNotification(this, Pair(KEY_GOOGLE_MESSAGE_ID, messageId),
                                           Pair(KEY_PUBLISHED_EPOCH, timeThatNotifWasSent.toString()),
                                           Pair(KEY_GOOGLE_SENT_EPOCH, messageSentTime.toString()),
                                           Pair(KEY_DEVICE_NOW_EPOCH,
                                                nowTimeThatNotifWasReceived.toString()),
                                           Pair(KEY_NOTIFICATION_TYPE, type.toString()),
                                           Pair(KEY_NOTIFICATION_ID, activityObject.id),
                                           Pair(KEY_USER_ID, activityObject.actor.id),
                                           Pair(KEY_TIME_DIF, timeDif.toString()))
        }

        // Track notification arrival to the phone.
        Event.trackOriginOfApplicationLaunchFromNotification(this, activityObject.id,
                                                             type.toString(),
                                                             activityObject.actor.id, false)

        // Needed by DataPersistingCallback.wrap in the mojio refreshes below.
        val app = application as App

        // Get the number of vehicles to sync with the Vehicles API from configuration.
        val vehiclesQuery = Query().top(resources.getInteger(R.integer.update_service_vehicles_to_sync))
        // Get the number of mojios to sync with the Mojios API from configuration.
        val mojiosQuery = Query().top(resources.getInteger(R.integer.update_service_mojios_to_sync))

        // Check more logic, depending on which type of notification we received.
        when (type) {
            // A newly added car refreshes both the vehicle list and the mojio list. The vehicle
            // response goes through GetVehiclesDataPersistingCallback with an EmptyCallback. The
            // mojio response goes through OnGetMojiosCallback wrapped by DataPersistingCallback,
            // with withDelete given the Mojio class.
            ActivityMotionStreamType.CAR_ADDED -> {
                // Refresh vehicle list and then localise the vehicle that was just added.
                getKoin().get<MojioClient>().v2Api!!.getVehicles(vehiclesQuery).enqueue(
                        GetVehiclesDataPersistingCallback(baseContext,
                                                          EmptyCallback(baseContext, TAG, "GetVehiclesData")))
                // Also, get & persist the list of mojios available.
                getKoin().get<MojioClient>().v2Api!!.getMojios(mojiosQuery).enqueue(
                        DataPersistingCallback.wrap(app, OnGetMojiosCallback(applicationContext, TAG))
                                .withDelete(Mojio::class.java))

                // Open the home screen for the newly added vehicle
                val homeActivity = baseContext as? HomeActivity
                // The home screen is started only when the service's base context is a
                // HomeActivity and hasMultipleAssets returns false.
                if (homeActivity != null && homeActivity.hasMultipleAssets().not())
                    // The intent targets the vehicle id read from the activity object, which may
                    // be null here.
                    startActivity(HomeActivity.newNormalStateIntent(this,
                                                                    ActivityObjectUtils.getVehicleId(this,
                                                                                                     activityObject)))
            }
            // An unplugged device triggers the same two refreshes as CAR_ADDED, but does not try
            // to open the home screen.
            ActivityMotionStreamType.DEVICE_UNPLUGGED -> {
                // Refresh vehicle list.
                getKoin().get<MojioClient>().v2Api!!.getVehicles(vehiclesQuery).enqueue(
                        GetVehiclesDataPersistingCallback(baseContext,
                                                          EmptyCallback(baseContext, TAG, "GetVehiclesData")))
                // Also, get & persist the list of mojios available.
                getKoin().get<MojioClient>().v2Api!!.getMojios(mojiosQuery).enqueue(
                        DataPersistingCallback.wrap(app, OnGetMojiosCallback(applicationContext, TAG))
                                .withDelete(Mojio::class.java))
            }
            // These warning types refresh only the vehicle list, not the mojio list. Every other
            // type queues no refresh at all.
            ActivityMotionStreamType.TIRE_PRESSURE, ActivityMotionStreamType.OIL_LEVEL,
            ActivityMotionStreamType.OIL_TEMPERATURE, ActivityMotionStreamType.OIL_PRESSURE,
            ActivityMotionStreamType.LOW_BRAKE_FLUID_WARNING, ActivityMotionStreamType.MAINTENANCE_REMINDER -> {
                // Refresh vehicle list.
                getKoin().get<MojioClient>().v2Api!!.getVehicles(vehiclesQuery).enqueue(
                        GetVehiclesDataPersistingCallback(baseContext,
                                                          EmptyCallback(baseContext, TAG, "GetVehiclesData")))
            }
            else -> {
            }
        }

        // With no detail intent for this type, or with that type's required fields missing, the
        // method returns false. The refresh calls and arrival event above are already queued by
        // then.
        val notificationIntent = getVehicleNotificationIntent(activityObject, type) ?: return false

        // Setting the data URI to the activity id makes intents for different activities differ
        // under Intent.filterEquals, which PendingIntent matching relies on.
        notificationIntent.data = Uri.parse(activityObject.id)

        // One random int serves as the notification id, the content PendingIntent request code,
        // and the id inside the emergency cancel action. A negative value is acceptable for all
        // three.
        val notificationId = Random.nextInt()

        // Null for every type except EMERGENCY_INCIDENT.
        val notificationFirstAction = notificationFirstAction(type, notificationId, activityObject)

        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent that matches on request code and
        // intent before creating this one.
        val notificationPendingIntent = PendingIntent.getActivity(this, notificationId, notificationIntent,
                                                                  PendingIntent.FLAG_CANCEL_CURRENT)

        // When the activity has no name map string, the title becomes the placeholder string
        // formatted with the app name.
        val notificationTitle = ActivityObjectUtils.getNameMapString(this,
                                                                     activityObject) ?: getString(
                R.string.settings_notifications_placeholder_title,
                getString(R.string.app_name))

        // Type-specific adjustment of the title happens in NotificationUtils after the fallback
        // has been chosen.
        val finalTitle = NotificationUtils.customizeNotificationTitle(this, notificationTitle, type)

        // Without a summary map string no notification is posted. By then the refresh calls and
        // analytics events above have already been queued.
        val notificationSummary = ActivityObjectUtils.getSummaryMapString(this, activityObject) ?: return false

        // The same vehicle id is used for the per-vehicle settings check, the sound lookups and
        // the group key.
        val vehicleId = ActivityObjectUtils.getVehicleId(this, activityObject)

        // A null vehicle id skips everything below and the method returns false, so no
        // notification is posted.
        if (vehicleId != null) {
            // Per-vehicle notification settings are read with a fresh Gson. When they are
            // disabled, nothing is posted, but the method still returns true.
            if (NotificationUtils.areNotificationsEnabled(this, Gson(), vehicleId)) {
                // Both sound choices are resolved before the notification is built, because
                // playback happens separately from the notification itself.
                val soundResId = getSoundResId(this, activityObject, type)

                val useDefaultSound = useDefaultAndroidSound(this, activityObject, type)

                // The channel id is the decimal text of the R.id.notification_activity integer.
                // The item notification and the group summary share it.
                val channelId = R.id.notification_activity.toString()

                // For speed alerts, the summary text is passed through the speed-limit title
                // formatter; all other types use the summary map string unchanged.
                val finalSummary = if (type == ActivityMotionStreamType.HIGH_SPEED) {
                    ContentUtils.getFormattedSpeedLimitTitle(this,
                                                             notificationSummary)
                } else {
                    notificationSummary
                }

                // The vehicle id is passed into the builder next to the channel, pending intent,
                // optional cancel action and auto-cancel flag.
                val notification = NotificationUtils.buildNotification(this, finalTitle, finalSummary,
                                                                       vehicleId,
                                                                       channelId, false, 0,
                                                                       notificationPendingIntent,
                                                                       notificationFirstAction,
                                                                       isAutoCancel(type))

                // The platform NotificationManager is used directly for posting, while the enabled
                // check below goes through NotificationManagerCompat.
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                // Posting under the random id adds a new notification for each push instead of
                // replacing the previous one.
                notificationManager.notify(notificationId, notification)

                // The stand-alone ringtone plays only when the app's notifications are enabled at
                // the system level. The per-vehicle check earlier is a separate gate.
                if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                    playStandAloneSound(useDefaultSound, soundResId)
                }

                // Group summaries are posted only on Android O (API 26) and newer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Build the summary notification for grouping
                    val summaryTitle = ActivityObjectUtils.getVehicleName(this, activityObject)

                    // The summary opens the home screen for the vehicle through a dedicated
                    // summary-notification intent.
                    val summaryNotificationIntent = HomeActivity.newNormalStateIntentForSummaryNotification(this,
                                                                                                            vehicleId)

                    // Uses the same data URI as the item intent, so the two pending intents differ
                    // only in target and request code.
                    summaryNotificationIntent.data = Uri.parse(activityObject.id)

                    // A second random request code keeps this PendingIntent separate from the item
                    // notification's one.
                    val summaryNotificationPendingIntent = PendingIntent.getActivity(this, Random.nextInt(),
                                                                                     summaryNotificationIntent,
                                                                                     PendingIntent.FLAG_CANCEL_CURRENT)

                    // The summary id is abs(vehicleId.hashCode()), so each new push for the same
                    // vehicle replaces that vehicle's summary instead of stacking. For example, a
                    // vehicle id hashing to -42 always posts its summary under id 42.
                    val summaryNotification = buildSummaryNotification(channelId,
                                                                        summaryTitle, vehicleId,
                                                                        summaryNotificationPendingIntent)

                    // One summary notification per vehicle group.
                    notificationManager.notify(abs(vehicleId.hashCode()), summaryNotification)
                }
            }

            // Reached whenever the vehicle id is known, whether or not anything was posted.
            return true
        }

        return false
    }

    /**
     * Builds the optional single action button. Only emergency incidents get one: a cancel action
     * that sends a broadcast.
     */
    private fun notificationFirstAction(type: ActivityMotionStreamType,
                                        notificationId: Int,
                                        activityObject: ActivityObject): NotificationCompat.Action? {
        return when (type) {
            ActivityMotionStreamType.EMERGENCY_INCIDENT -> {
                // The cancel intent carries the incident object's id, its published time and the
                // notification id, matching the values used to open CrashCallActivity.
                val cancelCallIntent = CancelECallBroadcastReceiver.newIntent(this,
                                                                              activityObject.`object`.id,
                                                                              activityObject.published,
                                                                              notificationId)
                // This broadcast PendingIntent reuses the notification id as its request code.
                // FLAG_UPDATE_CURRENT keeps any matching PendingIntent but replaces its extras.
                val cancelOperation = PendingIntent.getBroadcast(this, notificationId, cancelCallIntent,
                                                                 PendingIntent.FLAG_UPDATE_CURRENT)

                // The action has no icon, only the localized cancel label.
                NotificationCompat.Action(null,
                                          getString(R.string.crash_e_call_cancel_call),
                                          cancelOperation)
            }
            else -> null
        }
    }

    /**
     * Only emergency-incident notifications are dismissed when tapped; every other type stays in
     * the shade after its intent opens.
     */
    private fun isAutoCancel(type: ActivityMotionStreamType): Boolean {
        return type == ActivityMotionStreamType.EMERGENCY_INCIDENT
    }

    /**
     * Maps a type to the raw sound resource stored in that type's per-vehicle preference. A return
     * of 0 means no resource-based sound. The caller runs it only after confirming the vehicle id
     * is non-null.
     */
    private fun getSoundResId(context: Context, activityObject: ActivityObject, type: ActivityMotionStreamType): Int {
        val vehicleId = ActivityObjectUtils.getVehicleId(context, activityObject)
        // Declared with by lazy, so Gson is fetched from Koin only when a branch needs a stored
        // preference. The fixed-resource branches and the else branch never touch Koin.
        val gson by lazy { getKoin().get<Gson>() }

        // Each preference branch returns the soundResId of the NotificationSound stored for this
        // vehicle and type.
        return when (type) {
            ActivityMotionStreamType.TRIP_STARTED -> NotificationUtils.getTripStartSoundNotification(context, gson,
                                                                                                     vehicleId!!).soundResId
            ActivityMotionStreamType.TRIP_ENDED -> NotificationUtils.getTripEndedSoundNotification(context, gson,
                                                                                                   vehicleId!!).soundResId
            ActivityMotionStreamType.LOW_FUEL, ActivityMotionStreamType.SMART_FUEL -> NotificationUtils.getLowFuelSoundNotification(
                    context,
                    gson,
                    vehicleId!!).soundResId
            ActivityMotionStreamType.HIGH_SPEED -> NotificationUtils.getSpeedSoundNotification(context, gson,
                                                                                               vehicleId!!).soundResId
            ActivityMotionStreamType.SEATBELT -> NotificationUtils.getSeatbeltSoundNotification(context, gson,
                                                                                                vehicleId!!).soundResId
            ActivityMotionStreamType.OIL_LEVEL -> NotificationUtils.getOilLevelSoundNotification(context, gson,
                                                                                                 vehicleId!!).soundResId
            ActivityMotionStreamType.OIL_TEMPERATURE -> NotificationUtils.getOilTemperatureSoundNotification(context,
                                                                                                             gson,
                                                                                                             vehicleId!!).soundResId
            ActivityMotionStreamType.OIL_PRESSURE -> NotificationUtils.getOilPressureSoundNotification(context, gson,
                                                                                                       vehicleId!!).soundResId
            ActivityMotionStreamType.TIRE_PRESSURE -> NotificationUtils.getTirePressureSoundNotification(context, gson,
                                                                                                         vehicleId!!).soundResId
            ActivityMotionStreamType.TOW_ALERT -> NotificationUtils.getTowAlertSoundNotification(context, gson,
                                                                                                 vehicleId!!).soundResId
            ActivityMotionStreamType.DISTURBANCE_ALERT -> NotificationUtils.getDisturbanceSoundNotification(context,
                                                                                                            gson,
                                                                                                            vehicleId!!).soundResId
            ActivityMotionStreamType.CHECK_ENGINE -> NotificationUtils.getEngineLightSoundNotification(context, gson,
                                                                                                       vehicleId!!).soundResId
            ActivityMotionStreamType.LOW_BATTERY -> NotificationUtils.getLowBatterySoundNotification(context,
                                                                                                     gson,
                                                                                                     vehicleId!!).soundResId
            ActivityMotionStreamType.DTC -> NotificationUtils.getDtcSoundNotification(context, gson,
                                                                                       vehicleId!!).soundResId
            ActivityMotionStreamType.RECALL -> NotificationUtils.getRecallSoundNotification(context, gson,
                                                                                            vehicleId!!).soundResId
            // Geofence sounds are keyed by the geofence's object id rather than the vehicle id.
            ActivityMotionStreamType.ENTER_GEOFENCE, ActivityMotionStreamType.EXIT_GEOFENCE -> {
                val geofenceId = ActivityObjectUtils.getObjectId(activityObject)
                NotificationUtils.getGeofenceSoundNotification(context, gson, geofenceId!!).soundResId
            }
            ActivityMotionStreamType.MAINTENANCE_REMINDER -> NotificationUtils.getMaintenanceReminderSoundNotification(
                    context, gson, vehicleId!!).soundResId
            // Car-added pushes always use the bundled alarm sound, with no per-vehicle preference.
            ActivityMotionStreamType.CAR_ADDED -> {
                R.raw.push_notification_alarm
            }
            ActivityMotionStreamType.LOW_BRAKE_FLUID_WARNING -> {
                NotificationUtils.getLowBrakeFluidSoundNotification(context, gson, vehicleId!!).soundResId
            }
            // Service messages and unplugged devices share one fixed bundled sound.
            ActivityMotionStreamType.SERVICE_MESSAGE, ActivityMotionStreamType.DEVICE_UNPLUGGED -> {
                R.raw.normal3
            }
            else -> {
                // Zero tells playStandAloneSound to stay silent unless the default system sound is
                // requested.
                0
            }
        }
    }

    /**
     * Reports whether a type's stored sound preference is NotificationSound.DEFAULT, in which case
     * the system default notification ringtone is played instead of a resource. Because useDefault
     * is false, each branch's result comes down to that equality check alone.
     */
    private fun useDefaultAndroidSound(context: Context, activityObject: ActivityObject,
                                       type: ActivityMotionStreamType): Boolean {
        // Resolved again here rather than passed in from the caller.
        val vehicleId = ActivityObjectUtils.getVehicleId(context, activityObject)

        // Without a vehicle id, the method skips every preference lookup and returns false.
        if (vehicleId != null) {
            val useDefault = false

            return when (type) {
                // Trip-start pushes never report the default sound here, so only a non-zero
                // resource id from getSoundResId can make them audible.
                ActivityMotionStreamType.TRIP_STARTED -> {
                    useDefault
                }
                // Each branch below reads the same preference getter as getSoundResId, but with a
                // new Gson instance on every call.
                ActivityMotionStreamType.TRIP_ENDED -> {
                    NotificationUtils.getTripEndedSoundNotification(context, Gson(),
                                                                    vehicleId) == NotificationSound.DEFAULT || useDefault
                }
                ActivityMotionStreamType.LOW_FUEL, ActivityMotionStreamType.SMART_FUEL -> NotificationUtils.getLowFuelSoundNotification(
                        context, Gson(), vehicleId) == NotificationSound.DEFAULT || useDefault
                ActivityMotionStreamType.HIGH_SPEED -> NotificationUtils.getSpeedSoundNotification(context,
                                                                                                   Gson(),
                                                                                                   vehicleId) == NotificationSound.DEFAULT || useDefault
                ActivityMotionStreamType.SEATBELT -> NotificationUtils.getSeatbeltSoundNotification(context,
                                                                                                    Gson(),
                                                                                                    vehicleId) == NotificationSound.DEFAULT || useDefault
                ActivityMotionStreamType.OIL_LEVEL -> NotificationUtils.getOilLevelSoundNotification(context,
                                                                                                     Gson(),
                                                                                                     vehicleId) == NotificationSound.DEFAULT || useDefault
                ActivityMotionStreamType.OIL_TEMPERATURE -> NotificationUtils.getOilTemperatureSoundNotification(
                        context, Gson(), vehicleId) == NotificationSound.DEFAULT || useDefault
                ActivityMotionStreamType.OIL_PRESSURE -> NotificationUtils.getOilPressureSoundNotification(context,
                                                                                                           Gson(),
                                                                                                           vehicleId) == NotificationSound.DEFAULT || useDefault
                ActivityMotionStreamType.TIRE_PRESSURE -> NotificationUtils.getTirePressureSoundNotification(context,
                                                                                                             Gson(),
                                                                                                             vehicleId) == NotificationSound.DEFAULT || useDefault
                ActivityMotionStreamType.TOW_ALERT -> NotificationUtils.getTowAlertSoundNotification(context,
                                                                                                     Gson(),
                                                                                                     vehicleId) == NotificationSound.DEFAULT || useDefault
                ActivityMotionStreamType.DISTURBANCE_ALERT -> NotificationUtils.getDisturbanceSoundNotification(context,
                                                                                                                Gson(),
                                                                                                                vehicleId) == NotificationSound.DEFAULT || useDefault
                ActivityMotionStreamType.CHECK_ENGINE -> NotificationUtils.getEngineLightSoundNotification(context,
                                                                                                           Gson(),
                                                                                                           vehicleId) == NotificationSound.DEFAULT || useDefault
                ActivityMotionStreamType.LOW_BATTERY -> NotificationUtils.getLowBatterySoundNotification(context,
                                                                                                         Gson(),
                                                                                                         vehicleId) == NotificationSound.DEFAULT || useDefault
                ActivityMotionStreamType.DTC -> NotificationUtils.getDtcSoundNotification(context, Gson(),
                                                                                           vehicleId) == NotificationSound.DEFAULT || useDefault
                ActivityMotionStreamType.RECALL -> NotificationUtils.getRecallSoundNotification(context, Gson(),
                                                                                                vehicleId) == NotificationSound.DEFAULT || useDefault
                // Geofence preferences are keyed by object id. A missing object id returns false
                // instead of failing.
                ActivityMotionStreamType.ENTER_GEOFENCE, ActivityMotionStreamType.EXIT_GEOFENCE -> {
                    val geofenceId = ActivityObjectUtils.getObjectId(activityObject) ?: return useDefault
                    NotificationUtils.getGeofenceSoundNotification(context, Gson(),
                                                                   geofenceId) == NotificationSound.DEFAULT || useDefault
                }
                ActivityMotionStreamType.MAINTENANCE_REMINDER -> NotificationUtils.getMaintenanceReminderSoundNotification(
                        context, Gson(), vehicleId) == NotificationSound.DEFAULT || useDefault
                else -> {
                    // Types without a sound preference, such as CAR_ADDED or SERVICE_MESSAGE,
                    // never use the system default sound.
                    useDefault
                }
            }
        }

        // Reached only when the vehicle id is null.
        return false
    }

    /**
     * Builds the intent opened when a notification is tapped, choosing the detail screen and its
     * arguments by type. Every field is read from the activity object up front, whatever the type.
     * Each branch returns only when its own required values are non-null; otherwise control falls
     * through to the final null.
     */
    private fun getVehicleNotificationIntent(activityObject: ActivityObject,
                                             type: ActivityMotionStreamType): Intent? {
        val vehicleId = ActivityObjectUtils.getVehicleId(this, activityObject)
        val vehicleName = ActivityObjectUtils.getVehicleName(this, activityObject)
        // The result and target ids are used only by the TRIP_ENDED branch, as the trip id and the
        // timeline owner id.
        val resultId = ActivityObjectUtils.getResultId(activityObject)
        val targetId = ActivityObjectUtils.getTargetId(activityObject)
        val resultLocation = ActivityObjectUtils.getResultLocation(activityObject)
        // Two different texts come from the activity: summary is the name taken from the summary
        // map, and summaryMapString is the full name map string.
        var summary: String? = ActivityObjectUtils.getNameFromSummaryMap(this, activityObject)
        var summaryMapString = ActivityObjectUtils.getNameMapString(this, activityObject)
        val objectName = ActivityObjectUtils.getObjectName(activityObject)
        val objectSummaryMapString = ActivityObjectUtils.getNameFromObjectSummaryMap(this, activityObject)
        val objectLocation = ActivityObjectUtils.getObjectLocation(activityObject)
        val location = ActivityObjectUtils.getLocation(activityObject)
        val actorLocation = ActivityObjectUtils.getActorLocation(activityObject)
        val address = ActivityObjectUtils.getLocationAddress(activityObject)
        val actorLocationAddress = ActivityObjectUtils.getActorLocationAddress(activityObject)
        // A single timestamp is computed here and passed to every detail screen.
        val timestamp = ActivityObjectUtils.getTimestamp(this, activityObject)
        val summaryString = ActivityObjectUtils.getSummaryMapString(this, activityObject)

        when (type) {
            // Trip start needs a vehicle id and a result location, and shows a map centred on that
            // location.
            ActivityMotionStreamType.TRIP_STARTED -> {
                if (vehicleId != null && resultLocation != null) {
                    val title = getString(R.string.settings_notifications_trip_start)
                    // Each coordinate passes through Float before becoming a Double, so the LatLng
                    // holds the float-rounded value.
                    val mapLocation = LatLng(resultLocation.lat.toFloat().toDouble(),
                                             resultLocation.lng.toFloat().toDouble())
                    val calloutTitle = getString(R.string.notification_details_trip_started_title)
                    val analyticsNotificationType = type.toString()
                    val analyticsNotificationId = activityObject.id
                    val analyticsUserId = activityObject.actor.id

                    return NotificationDetailActivity.newIntentForMapEvent(this, vehicleId, title, vehicleName,
                                                                           mapLocation,
                                                                           timestamp, calloutTitle, null, false, address,
                                                                           null, true, true, analyticsNotificationType,
                                                                           analyticsNotificationId, analyticsUserId)
                }
            }
            // Tire pressure needs the name map string, which becomes the screen's message.
            ActivityMotionStreamType.TIRE_PRESSURE -> {
                if (vehicleId != null && summaryMapString != null) {
                    val title = getString(R.string.vehicle_timeline_type_tire_pressure)
                    val analyticsNotificationType = type.toString()
                    val analyticsNotificationId = activityObject.id
                    val analyticsUserId = activityObject.actor.id

                    return NotificationDetailActivity.newIntentForTirePressureEvent(this, vehicleId, title, vehicleName,
                                                                                    timestamp,
                                                                                    summaryMapString, true,
                                                                                    analyticsNotificationType,
                                                                                    analyticsNotificationId,
                                                                                    analyticsUserId)
                }
            }
            // The message is the localized string for OilWarningType.PRESSURE_LOW; the activity's
            // own text is only required, not shown.
            ActivityMotionStreamType.OIL_PRESSURE -> {
                if (vehicleId != null && summaryMapString != null) {
                    val title = getString(R.string.vehicle_timeline_type_oil_pressure)
                    val eventMessage = getString(OilWarningType.PRESSURE_LOW.keyResId)
                    val analyticsNotificationType = type.toString()
                    val analyticsNotificationId = activityObject.id
                    val analyticsUserId = activityObject.actor.id

                    return NotificationDetailActivity.newIntentForOilEvent(this, vehicleId, title, vehicleName,
                                                                           timestamp,
                                                                           eventMessage, true,
                                                                           analyticsNotificationType,
                                                                           analyticsNotificationId, analyticsUserId)
                }
            }
            // Same shape as oil pressure, but with the OilWarningType.LEVEL_LOW message.
            ActivityMotionStreamType.OIL_LEVEL -> {
                if (vehicleId != null && summaryMapString != null) {
                    val title = getString(R.string.vehicle_timeline_type_oil_level)
                    val eventMessage = getString(OilWarningType.LEVEL_LOW.keyResId)
                    val analyticsNotificationType = type.toString()
                    val analyticsNotificationId = activityObject.id
                    val analyticsUserId = activityObject.actor.id

                    return NotificationDetailActivity.newIntentForOilEvent(this, vehicleId, title, vehicleName,
                                                                           timestamp,
                                                                           eventMessage, true,
                                                                           analyticsNotificationType,
                                                                           analyticsNotificationId, analyticsUserId)
                }
            }
            // Disturbance alerts use the activity location and pass the summary map string as
            // extra callout text.
            ActivityMotionStreamType.DISTURBANCE_ALERT -> {
                if (vehicleId != null && location != null) {
                    val title = getString(R.string.settings_notifications_vehicle_disturbance)
                    val mapLocation = LatLng(location.lat.toFloat().toDouble(), location.lng.toFloat().toDouble())
                    val calloutTitle = getString(R.string.notification_details_disturbance_title)
                    val analyticsNotificationType = type.toString()
                    val analyticsNotificationId = activityObject.id
                    val analyticsUserId = activityObject.actor.id

                    return NotificationDetailActivity.newIntentForMapEvent(this, vehicleId, title, vehicleName,
                                                                           mapLocation, timestamp,
                                                                           calloutTitle, summaryString, true, address,
                                                                           null, true, true, analyticsNotificationType,
                                                                           analyticsNotificationId, analyticsUserId)
                }
            }
            // Tow alerts need location and name map string. The name map string becomes the
            // callout title and the summary name the secondary text.
            ActivityMotionStreamType.TOW_ALERT -> {
                if (vehicleId != null && location != null && summaryMapString != null) {
                    val title = getString(R.string.settings_notifications_towing)
                    val mapLocation = LatLng(location.lat.toFloat().toDouble(), location.lng.toFloat().toDouble())
                    val analyticsNotificationType = type.toString()
                    val analyticsNotificationId = activityObject.id
                    val analyticsUserId = activityObject.actor.id

                    return NotificationDetailActivity.newIntentForMapEvent(this, vehicleId, title, vehicleName,
                                                                           mapLocation, timestamp,
                                                                           summaryMapString, summary,
                                                                           false, address,
                                                                           null, true, true, analyticsNotificationType,
                                                                           analyticsNotificationId, analyticsUserId)
                }
            }
            // Only a vehicle id is required. The content falls back to an empty string when the
            // object has no summary map.
            ActivityMotionStreamType.SERVICE_MESSAGE -> {
                if (vehicleId != null) {
                    val title = getString(R.string.notification_details_service_message_title)
                    // An empty content string still opens the basic event screen, showing the
                    // title and summary.
                    val content = objectSummaryMapString ?: ""
                    val analyticsNotificationType = type.toString()
                    val analyticsNotificationId = activityObject.id
                    val analyticsUserId = activityObject.actor.id

                    return NotificationDetailActivity.newIntentForBasicEvent(this, vehicleId, title, vehicleName,
                                                                             timestamp,
                                                                             title, summary, content,
                                                                             analyticsNotificationType,
                                                                             analyticsNotificationId,
                                                                             analyticsUserId, true)
                }
            }
            // Geofence entry needs the activity location (map centre), the object's location
            // (geofence centre and radius) and a non-null summary name.
            ActivityMotionStreamType.ENTER_GEOFENCE -> {
                if (vehicleId != null && location != null && objectLocation != null && summary != null) {
                    val name = getString(R.string.settings_notifications_geofence_enter)
                    val center = LatLng(location.lat.toFloat().toDouble(), location.lng.toFloat().toDouble())
                    val geofenceLocation = LatLng(objectLocation.lat.toFloat().toDouble(),
                                                  objectLocation.lng.toFloat().toDouble())
                    // The radius comes from the object's radius baseValue, rounded through Float
                    // like the coordinates.
                    val radius = objectLocation.radius.baseValue.toFloat().toDouble()
                    // A geofence with no object name is labelled with the default geofence name.
                    val geofenceName = objectName
                            ?: this.getString(R.string.geofence_default_name)
                    val title = this.getString(R.string.settings_notifications_geofence_enter_title, geofenceName)
                    val analyticsNotificationType = type.toString()
                    val analyticsNotificationId = activityObject.id
                    val analyticsUserId = activityObject.actor.id

                    return NotificationDetailActivity.newIntentForGeofenceEvent(this, vehicleId, name,
                                                                                vehicleName,
                                                                                center, geofenceLocation,
                                                                                radius, null, timestamp,
                                                                                title, address, true,
                                                                                analyticsNotificationType,
                                                                                analyticsNotificationId,
                                                                                analyticsUserId)
                }
            }
            // Mirrors ENTER_GEOFENCE, with the exit strings in place of the entry strings.
            ActivityMotionStreamType.EXIT_GEOFENCE -> {
                if (vehicleId != null && location != null && objectLocation != null && summary != null) {
                    val name = getString(R.string.settings_notifications_geofence_exit)
                    val center = LatLng(location.lat.toFloat().toDouble(), location.lng.toFloat().toDouble())
                    val geofenceLocation = LatLng(objectLocation.lat.toFloat().toDouble(),
                                                  objectLocation.lng.toFloat().toDouble())
                    val radius = objectLocation.radius.baseValue.toFloat().toDouble()
                    val geofenceName = objectName
                            ?: this.getString(R.string.geofence_default_name)
                    val title = this.getString(R.string.settings_notifications_geofence_exit_title, geofenceName)
                    val analyticsNotificationType = type.toString()
                    val analyticsNotificationId = activityObject.id
                    val analyticsUserId = activityObject.actor.id

                    return NotificationDetailActivity.newIntentForGeofenceEvent(this, vehicleId, name,
                                                                                vehicleName,
                                                                                center, geofenceLocation,
                                                                                radius, null, timestamp,
                                                                                title, address, true,
                                                                                analyticsNotificationType,
                                                                                analyticsNotificationId,
                                                                                analyticsUserId)
                }
            }
            // Prediction screens pass null as the title.
            ActivityMotionStreamType.BATTERY_PREDICTION -> {
                if (vehicleId != null) {
                    val analyticsNotificationType = type.toString()
                    val analyticsNotificationId = activityObject.id
                    val analyticsUserId = activityObject.actor.id

                    return NotificationDetailActivity.newIntentForBatteryPrediction(this, vehicleId, null, vehicleName,
                                                                                    timestamp, true,
                                                                                    analyticsNotificationType,
                                                                                    analyticsNotificationId,
                                                                                    analyticsUserId)
                }
            }
            // Same shape as the battery prediction branch, for air filter predictions.
            ActivityMotionStreamType.AIR_FILTER_PREDICTION -> {
                if (vehicleId != null) {
                    val analyticsNotificationType = type.toString()
                    val analyticsNotificationId = activityObject.id
                    val analyticsUserId = activityObject.actor.id

                    return NotificationDetailActivity.newIntentForAirFilterPrediction(this, vehicleId, null, vehicleName,
                                                                                      timestamp, true,
                                                                                      analyticsNotificationType,
                                                                                      analyticsNotificationId,
                                                                                      analyticsUserId)
                }
            }
            // Check-engine screens use only fixed localized strings, so just the vehicle id is
            // required.
            ActivityMotionStreamType.CHECK_ENGINE -> {
                if (vehicleId != null) {
                    val title = getString(R.string.settings_notifications_check_engine)
                    val calloutTitle = getString(R.string.notification_details_engine_light_title)
                    val message = getString(R.string.notification_details_engine_light_content)
                    val analyticsNotificationType = type.toString()
                    val analyticsNotificationId = activityObject.id
                    val analyticsUserId = activityObject.actor.id

                    return NotificationDetailActivity.newIntentForBasicEvent(this, vehicleId, title, vehicleName,
                                                                             timestamp,
                                                                             calloutTitle, null, message,
                                                                             analyticsNotificationType,
                                                                             analyticsNotificationId,
                                                                             analyticsUserId, true)
                }
            }
            // Low battery uses fixed localized title, callout and message strings.
            ActivityMotionStreamType.LOW_BATTERY -> {
                if (vehicleId != null) {
                    val title = getString(R.string.settings_notifications_low_battery)
                    val calloutTitle = getString(R.string.notification_details_low_battery_title)
                    val message = getString(R.string.notification_details_low_battery_content)
                    val analyticsNotificationType = type.toString()
                    val analyticsNotificationId = activityObject.id
                    val analyticsUserId = activityObject.actor.id

                    return NotificationDetailActivity.newIntentForLowBattery(this, vehicleId, title, vehicleName,
                                                                             timestamp,
                                                                             calloutTitle, message,
                                                                             analyticsNotificationType,
                                                                             analyticsNotificationId, analyticsUserId,
                                                                             true)
                }
            }
            // Roadside service requires the summary name and shows it as the body text.
            ActivityMotionStreamType.ROADSIDE_SERVICE -> {
                if (vehicleId != null && summary != null) {
                    val title = getString(R.string.notification_details_roadside_assistance_title)
                    val calloutTitle = getString(R.string.notification_details_roadside_assistance_title)
                    val analyticsNotificationType = type.toString()
                    val analyticsNotificationId = activityObject.id
                    val analyticsUserId = activityObject.actor.id

                    return NotificationDetailActivity.newIntentForBasicEvent(this, vehicleId, title, vehicleName,
                                                                             timestamp,
                                                                             calloutTitle, null, summary,
                                                                             analyticsNotificationType,
                                                                             analyticsNotificationId,
                                                                             analyticsUserId, true)
                }
            }
            // Speed alerts need location and name map string. The callout title is the name map
            // string formatted as a speed-limit title.
            ActivityMotionStreamType.HIGH_SPEED -> {
                if (vehicleId != null && location != null && summaryMapString != null) {
                    val title = getString(R.string.vehicle_timeline_type_speed_limit_exceeded)
                    val mapLocation = LatLng(location.lat.toFloat().toDouble(), location.lng.toFloat().toDouble())
                    val calloutTitle = ContentUtils.getFormattedSpeedLimitTitle(this, summaryMapString)
                    val analyticsNotificationType = type.toString()
                    val analyticsNotificationId = activityObject.id
                    val analyticsUserId = activityObject.actor.id

                    return NotificationDetailActivity.newIntentForMapEvent(this, vehicleId, title,
                                                                           vehicleName,
                                                                           mapLocation, timestamp,
                                                                           calloutTitle, null, false, address, null,
                                                                           true, true, analyticsNotificationType,
                                                                           analyticsNotificationId, analyticsUserId)
                }
            }
            // Low fuel needs the name map string. The message is the summary name when present,
            // otherwise the low-fuel string formatted with the vehicle name.
            ActivityMotionStreamType.LOW_FUEL -> {
                if (vehicleId != null && summaryMapString != null) {
                    val title = getString(R.string.settings_notifications_low_fuel)
                    // For example, with no summary name and a vehicle named Civic, the message is
                    // the low-fuel content template filled with "Civic".
                    val message = summary ?: getString(R.string.notification_details_low_fuel_content,
                                                       vehicleName)
                    val analyticsNotificationType = type.toString()
                    val analyticsNotificationId = activityObject.id
                    val analyticsUserId = activityObject.actor.id

                    return NotificationDetailActivity.newIntentForLowFuel(this, vehicleId, title, vehicleName,
                                                                          timestamp,
                                                                          summaryMapString, message,
                                                                          analyticsNotificationType,
                                                                          analyticsNotificationId,
                                                                          analyticsUserId, true)
                }
            }
            // Smart fuel opens its own screen with only vehicle id and name; the name map string
            // is only checked, not passed.
            ActivityMotionStreamType.SMART_FUEL -> {
                if (vehicleId != null && summaryMapString != null) {
                    return NotificationDetailActivity.newIntentForSmartFuel(this, vehicleId, vehicleName)
                }
            }
            // Seatbelt alerts use the actor's location and address instead of the activity
            // location, because the map shows where the actor was.
            ActivityMotionStreamType.SEATBELT -> {
                if (vehicleId != null && actorLocation != null && summaryMapString != null) {
                    val title = getString(R.string.settings_notifications_seatbelt_alert)
                    val mapLocation = LatLng(actorLocation.lat.toFloat().toDouble(),
                                             actorLocation.lng.toFloat().toDouble())
                    val analyticsNotificationType = type.toString()
                    val analyticsNotificationId = activityObject.id
                    val analyticsUserId = activityObject.actor.id

                    return NotificationDetailActivity.newIntentForMapEvent(this, vehicleId, title,
                                                                           vehicleName,
                                                                           mapLocation, timestamp,
                                                                           summaryMapString, null,
                                                                           false, actorLocationAddress, null, true,
                                                                           true, analyticsNotificationType,
                                                                           analyticsNotificationId,
                                                                           analyticsUserId)
                }
            }
            // VIN verification leaves the detail screens and opens the verification feature
            // through its navigator.
            ActivityMotionStreamType.VIN_VERIFICATION -> {
                if (vehicleId != null) {
                    return VinVerificationActivityFeatureNavigator(this, vehicleId).newIntent()
                }
            }
            // Car-added screens show fixed localized strings for the new vehicle.
            ActivityMotionStreamType.CAR_ADDED -> {
                if (vehicleId != null) {
                    val title = getString(R.string.notification_details_new_car_screen_title)
                    val message = getString(R.string.vehicle_timeline_type_car_added)
                    val content = getString(R.string.add_car_notification_success_content)
                    val analyticsNotificationType = type.toString()
                    val analyticsNotificationId = activityObject.id
                    val analyticsUserId = activityObject.actor.id

                    return NotificationDetailActivity.newIntentForNewCar(this, vehicleId, title, vehicleName,
                                                                         timestamp,
                                                                         message, content, analyticsNotificationType,
                                                                         analyticsNotificationId,
                                                                         analyticsUserId, true)
                }
            }
            // Device unplugged is the only map event here that passes fixed content text, along
            // with false for the flag after it.
            ActivityMotionStreamType.DEVICE_UNPLUGGED -> {
                if (vehicleId != null && location != null) {
                    val title = getString(R.string.vehicle_timeline_type_device_unplugged)
                    val mapLocation = LatLng(location.lat.toFloat().toDouble(), location.lng.toFloat().toDouble())
                    val calloutTitle = getString(R.string.notification_details_device_unplugged_title)
                    val content = getString(R.string.notification_details_device_unplugged_content)
                    val analyticsNotificationType = type.toString()
                    val analyticsNotificationId = activityObject.id
                    val analyticsUserId = activityObject.actor.id

                    return NotificationDetailActivity.newIntentForMapEvent(this, vehicleId, title, vehicleName,
                                                                           mapLocation, timestamp,
                                                                           calloutTitle, null, false, address,
                                                                           content, false, true,
                                                                           analyticsNotificationType,
                                                                           analyticsNotificationId, analyticsUserId)
                }
            }
            // The DTC icon name decides severity: WARNING maps to MEDIUM, ALERT to HIGH, and any
            // other result, including an unknown key, to LOW.
            ActivityMotionStreamType.DTC -> {
                val iconType = IconType.fromKey(activityObject.icon?.name)

                val severity = when (iconType) {
                    IconType.WARNING -> RiskSeverity.MEDIUM
                    IconType.ALERT -> RiskSeverity.HIGH
                    else -> RiskSeverity.LOW
                }
                // Severity is computed even when the branch then returns nothing because the
                // vehicle id or object name is missing.
                if (vehicleId != null && objectName != null) {
                    val title = getString(R.string.notification_details_dtc_screen_title)
                    val analyticsNotificationType = type.toString()
                    val analyticsNotificationId = activityObject.id
                    val analyticsUserId = activityObject.actor.id

                    return NotificationDetailActivity.newIntentForDtc(this, vehicleId, title, vehicleName,
                                                                      timestamp, objectName, severity,
                                                                      objectSummaryMapString, analyticsNotificationType,
                                                                      analyticsNotificationId, analyticsUserId, true)
                }
            }
            // Recall screens show the object name as the recall title and the object summary map
            // as the detail text.
            ActivityMotionStreamType.RECALL -> {
                if (vehicleId != null && objectName != null) {
                    val title = getString(R.string.notification_details_recall_screen_title)
                    val analyticsNotificationType = type.toString()
                    val analyticsNotificationId = activityObject.id
                    val analyticsUserId = activityObject.actor.id

                    return NotificationDetailActivity.newIntentForRecall(this, vehicleId, title, vehicleName,
                                                                         timestamp, objectName,
                                                                         objectSummaryMapString, null,
                                                                         analyticsNotificationType,
                                                                         analyticsNotificationId, analyticsUserId, false)
                }
            }
            // Opens the service schedule screen for the vehicle; no activity text is required.
            ActivityMotionStreamType.MAINTENANCE_REMINDER -> {
                if (vehicleId != null) {
                    val title = getString(R.string.service_schedule)

                    return NotificationDetailActivity.newIntentForMaintenanceReminderEvent(this, vehicleId, title,
                                                                                           vehicleName, true)
                }
            }
            // The message is the object name when present, otherwise the screen title string is
            // reused.
            ActivityMotionStreamType.LOW_BRAKE_FLUID_WARNING -> {
                if (vehicleId != null && summaryMapString != null) {
                    val title = getString(R.string.vehicle_timeline_type_brake_fluid_level_screen_title)
                    val message = objectName
                            ?: getString(R.string.vehicle_timeline_type_brake_fluid_level_screen_title)
                    val analyticsNotificationType = type.toString()
                    val analyticsNotificationId = activityObject.id
                    val analyticsUserId = activityObject.actor.id

                    return NotificationDetailActivity.newIntentForBrakeFluidEvent(this, vehicleId, title, vehicleName,
                                                                                  timestamp, message, true,
                                                                                  analyticsNotificationType,
                                                                                  analyticsNotificationId,
                                                                                  analyticsUserId)
                }
            }
            // Emergency incidents open the crash-call screen with no null checks, using the same
            // object id and published time as the cancel action.
            ActivityMotionStreamType.EMERGENCY_INCIDENT -> {
                return CrashCallActivity.newIntent(this, activityObject.`object`.id, activityObject.published)
            }
            // Trip-ended pushes need both the target id and the result id, read here as timeline
            // owner and trip id.
            ActivityMotionStreamType.TRIP_ENDED -> {
                if (targetId != null && resultId != null) {
                    // The trip fetch is queued only when sfApi is non-null; otherwise the safe
                    // call skips it and the intent is still built.
                    val getVehicleTripCall = getKoin().get<MojioClient>().sfApi?.getVehicleTrip(resultId)

                    getVehicleTripCall?.enqueue(DataPersistingCallback(getApp(), TAG, "GetTrip"))

                    // Fetch and persist the latest timeline entities on a background thread.
                    GlobalScope.launch(Dispatchers.IO) {
                        // The data source is resolved from Koin on the IO dispatcher, inside the
                        // coroutine.
                        val dataSource: TimelineDataSource = getKoin().get()
                        // Requests ENTITIES_TO_LOAD_NUM timeline entities for the target.
                        val timelineEntitiesBaseResult = dataSource.getTimelineEntities(
                                targetId, ENTITIES_TO_LOAD_NUM)

                        var timelineItems: List<TimelineItem>? = null

                        // Results other than BaseResult.Success are ignored, so nothing is saved.
                        if (timelineEntitiesBaseResult is BaseResult.Success) {
                            // A null at any level of data, entities or data skips the save.
                            timelineItems = timelineEntitiesBaseResult.data?.entities?.data

                            // The loaded items are saved under the target id.
                            timelineItems?.let {
                                dataSource.timelinePersist.save(it, targetId)
                            }
                        }
                    }

                    // The intent is built right away; the coroutine above is not awaited, so the
                    // trip screen can open before the timeline save finishes.
                    val analyticsNotificationType = type.toString()
                    // Null ids become empty strings for the analytics arguments of the trip
                    // screen.
                    val analyticsNotificationId = activityObject.id ?: ""
                    val analyticsUserId = activityObject.actor.id ?: ""

                    val timelineItemIntent = TripDetailsActivity.newIntent(this, targetId, vehicleName,
                                                                           resultId, analyticsNotificationType,
                                                                           analyticsNotificationId,
                                                                           analyticsUserId)

                    // The trip details intent is wrapped by ToolbarActivity.asNotification rather
                    // than returned directly.
                    return ToolbarActivity.asNotification(timelineItemIntent)
                }
            }
            else -> {
            }
        }

        // Reached for unhandled types and for any branch whose required values were null.
        return null
    }

    /**
     * Builds the group summary notification for one vehicle. groupKey is the vehicle id, and
     * setGroupSummary makes this the summary of every notification posted with that group key.
     */
    private fun buildSummaryNotification(notificationChannelId: String, contentTitle: String,
                                         groupKey: String,
                                         summaryNotificationPendingIntent: PendingIntent): Notification {
        // The summary's content title is the fixed push-notification name; the vehicle name
        // appears only as the inbox summary text.
        return NotificationCompat.Builder(this, notificationChannelId)
                .setContentTitle(getString(R.string.app_push_notification_name))
                .setSmallIcon(R.drawable.ic_mojio_notification)
                .setColor(resolveColorRes(R.color.pushNotificationIconColor))
                .setColorized(true)
                .setStyle(NotificationCompat.InboxStyle().setSummaryText(contentTitle))
                .setContentIntent(summaryNotificationPendingIntent)
                .setGroup(groupKey)
                .setGroupSummary(true)
                .setAutoCancel(true)
                .build()
    }

    /**
     * Plays the push's sound outside the notification itself. Default wins when both inputs ask
     * for sound; nothing plays when soundResId is 0 and default is false.
     */
    private fun playStandAloneSound(useDefault: Boolean, soundResId: Int) {
        if (soundResId != 0 || useDefault) {
            val notificationUri = if (useDefault) {
                // The default URI is the user's chosen system notification sound.
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            } else {
                // Builds an android.resource URI from the package name written in the string and
                // the numeric raw resource id.
                Uri.parse("android.resource://io.moj.mobile.android.motion.generic/$soundResId")
            }

            // getRingtone can return null, and the safe call then skips playback without error.
            RingtoneManager.getRingtone(applicationContext, notificationUri)?.play()
        }
    }

    /**
     * Response handler for the mojio list fetch. A successful response updates the stored mojio
     * versions; a failure is logged.
     */
    private class OnGetMojiosCallback(private val context: Context,
                                      tag: String) : LoggingCallback<ListResponse<Mojio>>(context, tag) {
        /**
         * Runs only for the successful branch of a completed call; unsuccessful HTTP responses
         * fall through with no action.
         */
        override fun onCallbackResponse(call: Call<ListResponse<Mojio>>, response: Response<ListResponse<Mojio>>) {
            if (response.isSuccessful) {
                // Update the stored mojio versions.
                context.getApp().getKoin().get<FlavourManager>().mojioMR1Manager.addOrUpdateMojiosVersions(
                        response.body()?.data)
            }
        }

        override fun onCallbackFailure(call: Call<ListResponse<Mojio>>, throwable: Throwable) {
            // Logs under the companion object's TAG, not the tag passed to the constructor.
            Log.e(TAG, "Error retrieving mojios list", throwable)
        }
    }
}
