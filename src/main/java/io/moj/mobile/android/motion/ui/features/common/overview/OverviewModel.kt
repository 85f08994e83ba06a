/*
 * Builds and maintains the contextual-card Data for one selected vehicle asset on an overview
 * screen. It gathers assets, geofences, VIN records, trips, roadside data, SOS contacts, service
 * schedules and fuel stations from local loaders and remote API calls. sync dispatches on a
 * bitmask of flags, starting loaders for stored data and enqueuing Retrofit calls for remote data.
 * Listener callbacks fold each result into data through updateData, and the data setter tells the
 * fragment only when a card-relevant field changed. Construction syncs ASSETS; the first
 * asset-device map load then syncs geofences and, through onAssetChanged, everything else for the
 * chosen asset.
 */
package io.moj.mobile.android.motion.ui.features.common.overview

import android.location.Location
import android.os.Bundle
import android.os.Handler
import io.moj.java.sdk.Query
import io.moj.java.sdk.model.Mojio
import io.moj.java.sdk.model.Trip
import io.moj.java.sdk.model.enums.RiskSeverity
import io.moj.java.sdk.model.response.ListResponse
import io.moj.java.sdk.model.values.VinDetails
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.DataPersistingCallback
import io.moj.mobile.android.motion.data.callback.GasStationsCallback
import io.moj.mobile.android.motion.data.callback.GetServiceScheduleCallback
import io.moj.mobile.android.motion.data.callback.GetTripsCallback
import io.moj.mobile.android.motion.data.callback.GetVinDetailsCallback
import io.moj.mobile.android.motion.data.callback.SmartFuelCallback
import io.moj.mobile.android.motion.data.callback.SosContactsDataPersistingCallback
import io.moj.mobile.android.motion.data.loader.AssetDeviceMapLoaderCallbacks
import io.moj.mobile.android.motion.data.loader.GeofencesLoaderCallback
import io.moj.mobile.android.motion.data.loader.SosContactsLoaderCallbacks
import io.moj.mobile.android.motion.data.loader.TripsLoaderCallback
import io.moj.mobile.android.motion.data.loader.VinRecordLoaderCallback
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.data.model.Geofence
import io.moj.mobile.android.motion.data.model.vehicles.VinRecord
import io.moj.mobile.android.motion.helper.GoogleApiClientHelper
import io.moj.mobile.android.motion.ui.features.common.BaseViewModel
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.GasStationsFilter
import io.moj.mobile.android.motion.ui.home.contextualcard.ContextualCardsHolder.Data
import io.moj.mobile.android.motion.ui.home.contextualcard.RoadsideCardData
import io.moj.mobile.android.motion.ui.shared.DataSyncStateMachineGeneric
import io.moj.mobile.android.motion.util.extension.app
import io.moj.mobile.module.utility.android.io.db.Order
import io.moj.mobile.module.utility.android.io.db.Selection
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.core.model.ServiceSchedule
import io.moj.motion.base.core.model.opis.GasStation
import io.moj.motion.base.helper.supportGasStations
import io.moj.motion.base.helper.isSmartFuelRecommendationSupported
import io.moj.motion.base.preferences.Preference
import io.moj.motion.data.model.sos.SosContact
import org.koin.android.ext.android.getKoin
import retrofit2.Call
import retrofit2.Response

/**
 * T must be a fragment that implements the listener interfaces the API callbacks are built with,
 * because those callbacks receive the fragment rather than this model; the model implements the
 * same listener methods as well.
 */
class OverviewModel<T>(f: T, assetDeviceIds: Pair<String, String?>) : BaseViewModel<T>(f, assetDeviceIds), GeofencesLoaderCallback.Listener, VinRecordLoaderCallback.Listener, GetTripsCallback.Listener, GasStationsCallback.Listener, TripsLoaderCallback.Listener, SosContactsLoaderCallbacks.Listener, GetVinDetailsCallback.Listener, AllstateCardLoaderCallbacks.Listener, GetServiceScheduleCallback.Listener, SmartFuelCallback.Listener where T : BaseFragment, T : GetTripsCallback.Listener, T : GasStationsCallback.Listener, T : OverviewModel.OverviewListener, T : GetVinDetailsCallback.Listener, T : GetServiceScheduleCallback.Listener, T : SmartFuelCallback.Listener {
    /**
     * Merges the database and server outcomes for trips before they are published; it starts with
     * an empty list and is reset whenever the asset changes.
     */
    private val tripSyncStateMachine = DataSyncStateMachineGeneric<List<Trip>>(emptyList())

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the model, so the
     * delayed gas-station retry runs on that thread.
     */
    private val gasStationsRetryHandler = Handler()
    private var gasStationsRetry = false //Logic to make retry call only once

    /**
     * Implemented by the fragment to receive the whole card data after a relevant change, and each
     * VIN record the loader delivers.
     */
    interface OverviewListener {
        fun onContextualCardDataUpdated(data: Data)

        fun onVinRecordUpdated(vinData: VinRecord?)
    }

    /**
     * Null assignments are ignored, so once set, data is never cleared. The fragment is notified
     * only when the vehicle object, the Mojio wifi radio, the service intervals, the roadside
     * data, the smart station or the gas station list differ from the previous value. Changes to
     * geofences, trips, SOS contacts or devices alone are stored silently. On the first assignment
     * the old side is null, so a notification happens only if one of those compared fields is
     * non-null.
     */
    var data: Data? = null
        set(newData) {
            newData ?: return // ignore null set
            with(newData) {
                val oldData = field
                if (assetHasChangesForStatusItemUpdate(oldData?.currentAsset?.first, currentAsset.first) ||
                        mojioHasChangesForStatusItemUpdate(
                                oldData?.currentAsset?.second?.mojio,
                                currentAsset.second?.mojio
                        ) ||
                        serviceScheduleHasChangesForStatusItemUpdate(oldData?.serviceSchedule, serviceSchedule) ||
                        isDRAModified(oldData?.allstateData, allstateData) ||
                        oldData?.smartGasStation != smartGasStation ||
                        oldData?.gasStations != gasStations
                ) {
                    fragment?.onContextualCardDataUpdated(newData)
                }
                field = newData // assignment here to avoid side-effects within equality cases above
                // Runs on every non-null assignment, whether or not the fragment was notified.
                refreshApiCalls()
            }
        }

    private val selectedAsset: Asset?
        get() = data?.currentAsset?.first

    /**
     * Does nothing while data is still null, so results that arrive before applyAsset creates the
     * first Data are dropped.
     */
    fun updateData(block: (Data) -> Data) {
        data?.let {
            data = block(it)
        }
    }

    /**
     * Shorthand that requests both the local and the remote part of each flagged section.
     */
    private fun sync(flags: Int) {
        sync(flags, true, true)
    }

    /**
     * The asset is applied only once the asset-device map exists. Applying it clears trips, so the
     * previous asset's trips are not shown. The trip state machine is reset in either case.
     */
    override fun onAssetChanged(assetId: String, deviceId: String?) {
        super.onAssetChanged(assetId, deviceId)
        if (assetDeviceMap != null) {
            applyAsset(refreshTrips = true)
            sync(VIN_RECORDS or VEHICLE_TRIPS or ROADSIDE_ASSISTANCE_DATA or SOS_CONTACTS or SERVICE_SCHEDULE or SMART_FUEL)
        }
        tripSyncStateMachine.reset()
    }

    /**
     * Resyncs only when the completed trip belongs to the vehicle id currently selected.
     */
    fun onTripCompleted(vehicleId: String) {
        if (assetDeviceIds.first == vehicleId) {
            sync(5)
        }
    }

    /**
     * Each flag guards one section. ASSETS and GEOFENCES only start local loaders. Every other
     * section also needs both selectedAsset and data, so those sections are skipped until
     * applyAsset has produced the first Data. For example, flags = VIN_RECORDS or SOS_CONTACTS =
     * 144 runs just those two blocks.
     */
    override fun sync(flags: Int, local: Boolean, remote: Boolean) {
        super.sync(flags, local, remote)
        // Tests that every bit of the given flag is set; since each flag constant is a single bit,
        // this is a plain bit test.
        val allowedBySyncFlags = { flag: Int -> flags and flag == flag }
        if (allowedBySyncFlags(ASSETS) && local) {
            if (loaderManager != null) {
                // initLoader reuses a loader that already exists for this ID instead of restarting
                // it, so repeated ASSETS syncs do not requery.
                loaderManager?.initLoader<Any?>(LOADER_ID_ASSET_DEVICE_MAP, Bundle.EMPTY, AssetDeviceMapLoaderCallbacks.newInstance(context!!, this))
            }
        }
        if (allowedBySyncFlags(GEOFENCES) && local) {
            loaderManager?.initLoader<Any?>(LOADER_ID_GEOFENCES, Bundle.EMPTY, GeofencesLoaderCallback(context!!, this))
        }
        if (selectedAsset != null && data != null) {
            if (allowedBySyncFlags(VIN_RECORDS)) {
                // VIN work is gated by a resource flag. restartLoader with the current VIN forces
                // a fresh query when the asset changes. After a successful remote fetch,
                // onApiGetVinDetailsSuccess reloads the records locally.
                if (context?.resources?.getBoolean(R.bool.notification_recall_enabled) == true) {
                    if (local && context != null) {
                        selectedAsset?.let {
                            it.vehicle?.vehicle?.vin?.let {
                                loaderManager?.restartLoader<Any?>(LOADER_ID_VIN_RECORDS, VinRecordLoaderCallback.newArguments(it), VinRecordLoaderCallback(context!!, this))
                            }
                        }
                    }
                    if (remote) {
                        fragment?.let { fragment ->
                            selectedAsset?.let {
                                it.vehicle?.vehicle?.id?.let { id ->
                                    context?.app?.getKoin()?.get<MojioClient>()?.v2Api?.getVehicleVinDetails(id)?.let { call ->
                                        registerApiCall(call)
                                        call.enqueue(DataPersistingCallback.wrap(context?.app, GetVinDetailsCallback(fragment, RC_API_GET_VEHICLE_VIN_DETAILS)))
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Requested only for vehicle assets. The result goes to the fragment's callback, and
            // onApiGetServiceScheduleSuccess stores it in data.
            if (allowedBySyncFlags(SERVICE_SCHEDULE) && data != null) {
                if (selectedAsset?.isVehicle == true) {
                    fragment?.let { fragment ->
                        selectedAsset?.let {
                            it.vehicle?.vehicle?.id?.let { id ->
                                context?.app?.getKoin()?.get<MojioClient>()?.sfApi?.getServiceSchedules(id)?.let { call ->
                                    call.enqueue(DataPersistingCallback.wrap(context?.app, GetServiceScheduleCallback(fragment, RC_API_GET_SERVICE_SCHEDULE)))
                                }
                            }
                        }
                    }
                }
            }
            if (allowedBySyncFlags(VEHICLE_TRIPS)) {
                // Trips need the business-card preference (default true) and a resource flag; when
                // context is null the preference check is skipped.
                if (context == null || Preference.SHOW_BUSINESS_CARD.getBooleanValue(context!!, true)) {
                    if (context?.resources?.getBoolean(R.bool.context_card_show_business_tagging) == true) {
                        if (local) {
                            selectedAsset?.let {
                                it.vehicle?.vehicle?.id?.let {
                                    if (loaderManager != null) {
                                        loaderManager?.restartLoader<Any?>(LOADER_ID_TRIPS, TripsLoaderCallback.newArguments(it), TripsLoaderCallback.newInstance(context!!, this))
                                    }
                                }
                            }
                        }
                        if (remote) {
                            selectedAsset?.let { asset ->
                                fragment?.let { fragment ->
                                    val call: Call<ListResponse<Trip>>? = fragment.context?.let { context ->
                                        val query = Query().orderBy(Order.descending("EndTimestamp"))
                                        // Orders trips newest first by end time.
                                        context.app.getKoin().get<MojioClient>().v2Api!!.getVehicleTrips(asset.vehicle?.vehicle?.id, query)
                                    }
                                    call?.let {
                                        registerApiCall(it)
                                        // The persisting wrapper is given a delete selection for
                                        // Trip rows matching this vehicle id, alongside the
                                        // fragment callback.
                                        it.enqueue(DataPersistingCallback.wrap(
                                                context?.app,
                                                GetTripsCallback(fragment, RC_API_GET_VEHICLE_TRIPS, false)
                                        ).withDelete(Selection.equals("vehicleId", asset.vehicle?.vehicle?.id), Trip::class.java))
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Roadside data is only loaded locally, keyed by VIN; a vehicle without a VIN gets
            // none.
            if (allowedBySyncFlags(ROADSIDE_ASSISTANCE_DATA)) {
                selectedAsset?.vehicle?.vehicle?.vin?.let { vin ->
                    context?.let { context ->
                        loaderManager?.restartLoader<Any?>(LOADER_ID_SERVICE_REQUEST, AllstateCardLoaderCallbacks.newArguments(vin), AllstateCardLoaderCallbacks.newInstance(context, this))
                    }
                }
            }
            if (allowedBySyncFlags(SOS_CONTACTS)) {
                context?.let { context ->
                    if (context.resources?.getBoolean(R.bool.account_sos_enabled) == true) {
                        if (Preference.SHOW_SOS_CARD.getBooleanValue(context, true)) {
                            if (local) {
                                // SOS contacts are not tied to the asset, so the loader takes no
                                // arguments.
                                loaderManager?.restartLoader<Any?>(LOADER_ID_SOS_CONTACTS, null, SosContactsLoaderCallbacks.newInstance(context, this))
                            }
                            if (remote) {
                                // The remote SOS response goes only to the persisting callback,
                                // not to any listener in this model.
                                context.app.getKoin().get<MojioClient>().sfApi?.getSosContacts()?.let { call ->
                                    call.enqueue(SosContactsDataPersistingCallback(
                                            context.app
                                    ))
                                }
                            }
                        }
                    }
                }
            }
            if (allowedBySyncFlags(SMART_FUEL)) {
                context?.let {
                    // Smart fuel is requested only when supported; the vehicle id passed may be
                    // null.
                    if (isSmartFuelRecommendationSupported(it)) {
                        fragment?.let { fragment ->
                            context?.app?.getKoin()?.get<MojioClient>()?.sfApi?.getIntelligentFuel(selectedAsset?.vehicle?.vehicle?.id)?.let { call ->
                                call.enqueue(
                                        SmartFuelCallback(fragment, REQUEST_CODE_API_GAS_STATIONS_FOR_SMART_FUEL))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Pairs the selected asset with its device. Existing data is copied so other fields survive;
     * devices are replaced only when refreshDevices is set, and trips are cleared when
     * refreshTrips is set. Without prior data, a new Data holds only the asset and devices.
     * Nothing happens if the map is missing or does not contain the asset id.
     */
    override fun applyAsset(refreshDevices: Boolean, refreshTrips: Boolean) {
        assetDeviceMap?.let { assetDeviceMap ->
            assetDeviceMap.getAsset(assetDeviceIds.first)?.let { asset ->
                val pair = Pair(asset, assetDeviceMap.getDeviceWithAssetId(assetDeviceIds.first))
                this.data = data?.let { oldData ->
                    oldData.copy(
                        currentAsset = pair,
                        devices = if (refreshDevices) this.assetDeviceMap?.devices else oldData.devices,
                        trips = if (refreshTrips) null else oldData.trips
                    )
                } ?: run {
                    Data(
                        currentAsset = pair,
                        devices = this.assetDeviceMap?.devices
                    )
                }
            }
        }
    }

    /**
     * Publishes the machine's trip list only once it reports data available at least locally;
     * otherwise data keeps its current trips.
     */
    private fun onTripsLoaded() {
        if (tripSyncStateMachine.isDataAvailableAtLeastLocally) {
            updateData {
                it.copy(trips = tripSyncStateMachine.data)
            }
        }
    }

    override fun onAllstateLoaded(activeRequest: RoadsideCardData?) {
        updateData {
            it.copy(allstateData = activeRequest)
        }
    }


    /**
     * On the first load, geofences are synced and onAssetChanged applies the asset and syncs the
     * remaining sections. Gas stations are refreshed on that first load, or later only while the
     * vehicle has a current trip.
     */
    override fun onAssetDeviceMapLoaded(assetDeviceMap: AssetDeviceMap?, isFirstLoad: Boolean) {
        super.onAssetDeviceMapLoaded(assetDeviceMap, isFirstLoad)
        if (isFirstLoad) {
            sync(GEOFENCES)
            onAssetChanged(assetDeviceIds.first, assetDeviceIds.second)
        }
        if (selectedAsset?.vehicle?.vehicle?.currentTrip != null || isFirstLoad) updateGasStations()
    }

    /**
     * Requests stations only when the feature is supported and the fuel level risk is MEDIUM, HIGH
     * or CRITICAL; any other severity or a missing fuel level requests nothing.
     */
    fun updateGasStations() {
        context?.let {
            val supportGasStations: Boolean = supportGasStations(it)
            if (supportGasStations) {
                selectedAsset?.vehicle?.vehicle?.fuelLevel?.let { fuelLevel ->
                    if (fuelLevel.riskSeverity == RiskSeverity.MEDIUM ||
                            fuelLevel.riskSeverity == RiskSeverity.HIGH ||
                            fuelLevel.riskSeverity == RiskSeverity.CRITICAL) {
                        getGasStations()
                    }
                }
            }
        }
    }

    override fun onGeofenceListLoaded(geofenceList: List<Geofence>?) {
        updateData {
            it.copy(geofences = geofenceList)
        }
    }

    override fun onVinRecordLoaded(vinRecord: VinRecord?) {
        fragment?.onVinRecordUpdated(vinRecord)
    }


    /**
     * The loaded list becomes the machine's data, and an empty list is reported as no local data.
     */
    override fun onTripsLoaded(trips: List<Trip>) {
        tripSyncStateMachine.data = trips
        tripSyncStateMachine.loadedFromDatabase(!trips.isEmpty())
        onTripsLoaded()
    }

    override fun onSosContactsLoaded(sosContacts: List<SosContact>) {
        updateData {
            it.copy(sosContacts = sosContacts)
        }
    }


    /**
     * Only whether the server list was non-empty is recorded. The published list is the machine's
     * data, which only the loader path sets.
     */
    override fun onApiGetTripsSuccess(trips: List<Trip>?) {
        tripSyncStateMachine.loadedFromServer(!trips.isNullOrEmpty())
        onTripsLoaded()
    }

    /**
     * A failed server load is recorded, and whatever local trips exist are still published.
     */
    override fun onApiGetTripsError(call: Call<ListResponse<Trip>>?, response: Response<ListResponse<Trip>>?) {
        tripSyncStateMachine.loadedFromServer(false)
        onTripsLoaded()
    }

    override fun onGasStationsSuccess(gasStations: List<GasStation>) {
        updateData {
            it.copy(gasStations = gasStations)
        }
    }

    /**
     * The first failure schedules one retry after GAS_STATIONS_RETRY_DELAY (3000 ms); because the
     * flag stays set, every later failure is ignored.
     */
    override fun onGasStationsError(call: Call<List<List<GasStation>>>?, response: Response<List<List<GasStation>>>?) {
        if (!gasStationsRetry) {
            gasStationsRetry = true
            gasStationsRetryHandler.postDelayed(Runnable { getGasStations() }, GAS_STATIONS_RETRY_DELAY)
        }
    }

    /**
     * Searches near the vehicle's reported location, passing the user's last known location too.
     * If that is unavailable, a newly created Location is used, whose coordinates default to zero.
     * No request is made without a fragment or a vehicle location.
     */
    private fun getGasStations() {
        fragment?.let { fragment ->
            val lastUserLocation = context?.app?.getKoin()?.get<GoogleApiClientHelper>()?.lastUserLocation ?: Location("")

            selectedAsset?.vehicle?.vehicle?.location?.let { location ->
                context?.app?.getKoin()?.get<MojioClient>()?.serviceLinkApi?.getStationsByLocation(
                    location.lat.toDouble(),
                    location.lng.toDouble(),
                    lastUserLocation.latitude,
                    lastUserLocation.longitude,
                    0.0,
                    GasStationsFilter.selectedFilter.ordinal
                )?.let {
                    it.enqueue(GasStationsCallback(fragment, REQUEST_CODE_API_GAS_STATIONS_FOR_LOW_FUEL))
                }
            }
        }
    }

    /**
     * Success only reloads the VIN records from the database, so no further remote call is made.
     */
    override fun onApiGetVinDetailsSuccess(vinDetails: VinDetails?) {
        sync(VIN_RECORDS, local = true)
    }

    override fun onApiGetVinDetailsError(call: Call<VinDetails>, response: Response<VinDetails>) {
    }

    override fun onApiGetServiceScheduleSuccess(serviceSchedule: ServiceSchedule?) {
        updateData {
            it.copy(serviceSchedule = serviceSchedule)
        }
    }

    override fun onApiGetServiceScheduleError(call: Call<ServiceSchedule>?, response: Response<ServiceSchedule>?) {
    }

    override fun onSmartFuelSuccess(gasStation: GasStation?) {
        updateData {
            it.copy(smartGasStation = gasStation)
        }
    }

    override fun onSmartFuelError(call: Call<GasStation>, response: Response<GasStation>) {
    }

    /**
     * Compares the nested vehicle objects by equality; two null sides count as unchanged.
     */
    private fun assetHasChangesForStatusItemUpdate(asset: Asset?, other: Asset?): Boolean {
        return asset?.vehicle?.vehicle != other?.vehicle?.vehicle
    }

    /**
     * Only the wifi radio is considered; other Mojio changes do not refresh the cards.
     */
    private fun mojioHasChangesForStatusItemUpdate(mojio: Mojio?, other: Mojio?): Boolean {
        return mojio?.wifiRadio != other?.wifiRadio
    }

    private fun serviceScheduleHasChangesForStatusItemUpdate(serviceSchedule: ServiceSchedule?, other: ServiceSchedule?): Boolean {
        return serviceSchedule?.serviceIntervals != other?.serviceIntervals
    }

    private fun isDRAModified(draData: RoadsideCardData?, other: RoadsideCardData?): Boolean {
        return draData != other
    }

    /**
     * Each sync flag is a distinct power of two, so flags can be combined with or. The asset and
     * geofence loader IDs reuse their flag values.
     */
    companion object {
        val TAG: String = OverviewModel::class.java.simpleName
        private const val ASSETS = 1
        private const val GEOFENCES = 2
        private const val VIN_RECORDS = 16
        private const val VEHICLE_TRIPS = 32
        private const val ROADSIDE_ASSISTANCE_DATA = 64
        private const val SOS_CONTACTS = 128
        const val SERVICE_SCHEDULE = 256
        const val SMART_FUEL = 512
        private const val LOADER_ID_ASSET_DEVICE_MAP = ASSETS
        private const val LOADER_ID_GEOFENCES = GEOFENCES
        private const val LOADER_ID_VIN_RECORDS = 3
        private const val LOADER_ID_TRIPS = 5
        private const val LOADER_ID_SERVICE_REQUEST = 4
        private const val LOADER_ID_SOS_CONTACTS = 6
        private const val RC_API_GET_VEHICLE_TRIPS = 3
        private const val RC_API_GET_VEHICLE_VIN_DETAILS = 4
        private const val RC_API_GET_SERVICE_SCHEDULE = 5
        private const val REQUEST_CODE_API_GAS_STATIONS_FOR_LOW_FUEL = 1
        private const val REQUEST_CODE_API_GAS_STATIONS_FOR_SMART_FUEL = 2
        private const val GAS_STATIONS_RETRY_DELAY: Long = 3000
    }


    /**
     * Kotlin runs property initializers and init blocks in textual order, so placing this last
     * ensures the handler, state machine and data exist before the first sync.
     */
    init {
        sync(ASSETS)
    }
}
