/*
 * Keeps the roadside assistance state for the selected vehicle in step with the screen's lifecycle
 * and passes the results to a RoadsideModelContract. A call to sync with the roadside flag starts
 * a terms-of-service status loader and, when the vehicle has a VIN, restarts the Allstate loader
 * with that VIN. Accepted terms trigger a fetch of active service requests. Each Allstate load
 * result either starts or retargets a poller on the active request id, or stops it. Pausing
 * destroys both loaders and stops polling, and resuming syncs again so both are rebuilt.
 * Cancelling uses the poller's current request id and resyncs once the cancel succeeds.
 */
package io.moj.mobile.android.motion.ui.features.common.roadside

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.loader.app.LoaderManager
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.AllstateGetActiveRequestListDataPersistingCallback
import io.moj.mobile.android.motion.data.loader.TermsOfServiceStatusLoaderCallbacks
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.service.allstate.AllstateRequestPoller
import io.moj.mobile.android.motion.ui.features.common.BaseViewModel
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.AllStateUtils
import io.moj.mobile.android.motion.util.extension.app
import io.moj.mobile.module.utility.android.extension.TAG
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.core.model.AllstateActiveRequestResponse
import io.moj.motion.base.core.model.enums.AllstateRequestStatus
import io.moj.motion.base.helper.supportsRoadsideAssistance
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.LocalTimeUtils
import org.koin.android.ext.android.getKoin

class RoadsideModel(
    f: BaseFragment,
    assetDeviceIds: Pair<String, String?>,
    asset: Asset,
    private val modelContract: RoadsideModelContract
) : BaseViewModel<BaseFragment>(f, assetDeviceIds),
    GetActiveRequestsRequestCallback.CallbackListener,
    AllstateLoaderCallbacks.Listener,
    TermsOfServiceStatusLoaderCallbacks.Listener,
    AllstateCancelRequestCallback.Listener {


    /**
     * Starts as the constructor's asset and is replaced whenever the asset map loads. Its VIN
     * chooses the Allstate loader arguments, and its vehicle id keys the delay-dialog timestamps.
     */
    var selectedAsset: Asset? = asset

    /**
     * Non-null only while an active request is being tracked. It is cleared by a null load result,
     * by a completed or cancelled status, and by onPause.
     */
    private var allstateServicePolling: AllstateRequestPoller? = null

    companion object {
        private val TAG = RoadsideModel::class.java.simpleName

        /**
         * Bit mask tested by the matcher in sync. For example, flags 65 contains it because 65 and
         * 64 equals 64.
         */
        private const val ROADSIDE_ASSISTANCE_DATA = 64

        private const val LOADER_ID_SERVICE_REQUEST = 7
        private const val LOADER_ID_ROADSIDE_SETTING = 9

        private const val ALLSTATE_REQUEST_POLLING_PERIOD_SEC = 10L
    }

    /**
     * Because this is empty, the selected asset changes only through the constructor and
     * onAssetDeviceMapLoaded.
     */
    override fun applyAsset(refreshDevices: Boolean, refreshTrips: Boolean) {
        //do nothing, intentionally overridden for this specific ViewModel
    }

    /**
     * On the first load the asset comes from the stored SELECTED_ASSET preference; later loads
     * look up the current id again. A null map clears selectedAsset, and then sync skips the
     * Allstate loader because there is no VIN. The sync still runs when there is no context.
     */
    override fun onAssetDeviceMapLoaded(assetDeviceMap: AssetDeviceMap?, isFirstLoad: Boolean) {
        super.onAssetDeviceMapLoaded(assetDeviceMap, isFirstLoad)
        getContext()?.let {
            if (isFirstLoad) {
                selectedAsset =
                    assetDeviceMap?.getAsset(Preference.SELECTED_ASSET.getValue(it))
            } else {
                // update it from assetDevice map to get the asset with selected vehicle
                selectedAsset?.id?.let {
                    selectedAsset = assetDeviceMap?.getAsset(it)
                }
            }
        }
        sync(ROADSIDE_ASSISTANCE_DATA)
    }

    override fun sync(flags: Int, local: Boolean, remote: Boolean) {
        super.sync(flags, local, remote)

        // true when every bit of the given flag is set in flags
        val matcher = { flag: Int -> (flags and flag) == flag }

        if (matcher(ROADSIDE_ASSISTANCE_DATA)) {
            getContext()?.let {
                // initLoader reuses an existing loader with this id, while restartLoader below
                // throws away the old loader so a changed VIN takes effect.
                getLoaderManager()?.initLoader(
                    LOADER_ID_ROADSIDE_SETTING,
                    Bundle.EMPTY,
                    TermsOfServiceStatusLoaderCallbacks.newInstance(
                        it,
                        this,
                        it.getString(R.string.roadside_assistance_terms_acceptance_key)
                    )
                )

                selectedAsset?.vehicle?.vehicle?.vin?.let { vin ->
                    getLoaderManager()?.restartLoader(
                        LOADER_ID_SERVICE_REQUEST,
                        AllstateLoaderCallbacks.newArguments(vin),
                        AllstateLoaderCallbacks.newInstance(it, this)
                    )
                }
            }
        }
    }

    /**
     * The first call creates the poller, and later calls only swap its id when the id differs. A
     * null id or a missing context throws because of the non-null assertions.
     */
    private fun launchPollingOrUpdateAllstateRequestById(currentAllstateRequestId: String?) {
        val allstateServicePolling = allstateServicePolling
        if (allstateServicePolling == null) {
            this.allstateServicePolling = AllstateRequestPoller(
                currentAllstateRequestId!!,
                ALLSTATE_REQUEST_POLLING_PERIOD_SEC, getContext()!!
            )
        } else if (currentAllstateRequestId != allstateServicePolling.allstateRequestId) {
            allstateServicePolling.updateServiceRequestId(currentAllstateRequestId!!)
        }
    }

    fun stopAllstateRequestPolling() {
        allstateServicePolling?.cancel()
        // Set to null so the next active request builds a new poller instead of reusing a
        // cancelled one.
        allstateServicePolling = null
    }

    /**
     * Uses the polled request id, not the id from the response, and does nothing when no poller
     * exists. A selected asset without a vehicle id throws.
     */
    private fun setTimeToNeverShowDialog() {
        val allstatePoller = allstateServicePolling
        if (allstatePoller != null) {
            getContext()?.let {
                AllStateUtils.setTimeToNeverShowDialog(
                    it, allstatePoller.allstateRequestId,
                    selectedAsset?.vehicle?.vehicle?.id!!
                )
            }
        }
    }

    /**
     * A null or false result does nothing and leaves the terms loader alive. When the result is
     * true, the active-services call is registered with the base model before it is enqueued.
     */
    override fun onTosResult(storageKey: String, accepted: Boolean?) {
        if (accepted == true) {
            getContext()?.apply {
                app.getKoin()
                    .get<MojioClient>().servicesApi
                    ?.getActiveServices()
                    ?.also { registerApiCall(it) }
                    ?.enqueue(
                        AllstateGetActiveRequestListDataPersistingCallback(
                            app,
                            GetActiveRequestsRequestCallback(this@RoadsideModel,
                                this@apply, getFragment()?.TAG)
                        )
                            .withDelete(AllstateActiveRequestResponse::class.java)
                    )
            }
            // Destroyed so the next sync's initLoader creates a new terms loader instead of
            // reusing this one.
            getLoaderManager()?.destroyLoader(LOADER_ID_ROADSIDE_SETTING)

        }
    }

    override fun onAllstateLoaded(activeRequest: RoadsideHomeData?) {
        // The contract is told before the null check, so the UI also receives null results.
        modelContract.onAllstateLoaded(activeRequest)

        if (getContext()!!.resources.getBoolean(R.bool.app_evaluate_refresh_rate_enabled)) {
            Event.APP_REFRESH_ROADSIDE_ASSISTANCE_EVENT.track(getContext()!!)
        }

        if (activeRequest == null) {
            stopAllstateRequestPolling()
            return
        }
        launchPollingOrUpdateAllstateRequestById(activeRequest.id)

        // Any status other than NEW_JOB, COMPLETED or CANCELLED keeps polling with no further
        // action.
        when (activeRequest.status) {
            AllstateRequestStatus.NEW_JOB -> {
                selectedAsset?.vehicle?.vehicle?.id?.let { vehicleMojioId ->
                    handleTimeToShowDialog(getContext()!!, activeRequest, vehicleMojioId)
                }
            }
            AllstateRequestStatus.COMPLETED, AllstateRequestStatus.CANCELLED -> {
                stopAllstateRequestPolling()
                getContext()?.let { context ->
                    activeRequest.id?.let {
                        selectedAsset?.vehicle?.vehicle?.id?.let { vehicleMojioId ->
                            AllStateUtils.clearTimeToShowDialog(context, it, vehicleMojioId)
                        }
                    }

                }
            }
            else -> {
            }
        }
    }

    /**
     * A stored value of 0L means no start time is known yet, so the current time is recorded.
     * Example: stored 1,000,000 with the current time at 1,030,000 falls inside the window, so the
     * delay is reported. With the current time at 1,070,000 it is past stored + 60,000 and nothing
     * happens.
     */
    private fun handleTimeToShowDialog(
        context: Context,
        response: RoadsideHomeData,
        vehicleMojioId: String
    ) {
        val timeToShowDialog = AllStateUtils.getTimeToShowDialog(
            context,
            response.id!!, vehicleMojioId
        )
        if (timeToShowDialog == 0L) {
            // we don't know the expected time the job will initiate, let's start counting from NOW
            AllStateUtils.setTimeToShowDialog(context, response.id, vehicleMojioId)
        } else {
            val currentTime = LocalTimeUtils.getCurrentLocalTime(context)
            if (timeToShowDialog <= currentTime && timeToShowDialog + 60 * 1000 >= currentTime) {
                // The never-show marker is recorded before the contract is notified.
                setTimeToNeverShowDialog()
                modelContract.onExperiencingDelay()
            }
            // we leave 1 minute window for showing Experiencing Delay dialog, otherwise the dialog
            // won't be shown
        }
    }

    /**
     * Purges stored timeouts for the ids in the returned list. A null list does nothing, and an
     * element with a null id throws.
     */
    override fun onApiActiveRequestSuccess(response: List<AllstateActiveRequestResponse>?) {
        //loaded and persisted
        getContext()?.let {
            response?.apply {
                AllStateUtils.purgeAllstateTimeout(it, map { it.id!! })
            }
        }
    }

    /**
     * Errors are ignored: no dialog is shown and no state changes.
     */
    override fun onApiActiveRequestError() {
    }

    /**
     * Resyncs roadside data so the loaders follow the newly chosen asset.
     */
    override fun onAssetChanged(assetId: String, deviceId: String?) {
        super.onAssetChanged(assetId, deviceId)
        sync(ROADSIDE_ASSISTANCE_DATA, true)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        sync(ROADSIDE_ASSISTANCE_DATA)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        // Both loaders are destroyed here, so onResume's sync rebuilds the terms loader and
        // restarts the Allstate loader.
        getLoaderManager()?.destroyLoader(LOADER_ID_ROADSIDE_SETTING)
        getLoaderManager()?.destroyLoader(LOADER_ID_SERVICE_REQUEST)
        stopAllstateRequestPolling()
    }

    /**
     * The Allstate loader is torn down only when roadside assistance is supported and an asset is
     * selected. The cancel result then arrives through onRequestCancelled or
     * onRequestCancelingError.
     */
    private fun cancelRequest(requestId: String) {
        if (getContext()?.run {
                supportsRoadsideAssistance(this) && selectedAsset != null
            } == true
        ) {
            getLoaderManager()?.destroyLoader(LOADER_ID_SERVICE_REQUEST)
        }
        getContext()?.app?.getKoin()?.get<MojioClient>()
            ?.servicesApi
            ?.cancelRequest(requestId)
            ?.enqueue(
                AllstateCancelRequestCallback(
                    getContext(),
                    requestId,
                    this, getFragment()?.TAG
                )
            )
    }

    /**
     * Does nothing when no poller exists, for example after onPause or when no request is active.
     */
    fun cancelCurrentRequest() {
        allstateServicePolling?.allstateRequestId?.also {
            cancelRequest(it)
        }
    }

    /**
     * Contract interface for the roadside model's callback functions.
     */
    interface RoadsideModelContract {
        fun onRequestCancelled(requestId: String)

        fun onExperiencingDelay()

        fun onAllstateLoaded(activeRequest: RoadsideHomeData?)
    }

    override fun onRequestCancelled(requestId: String) {
        // Resyncs before notifying, so the loaders are rebuilt after the cancellation.
        sync(ROADSIDE_ASSISTANCE_DATA)
        modelContract.onRequestCancelled(requestId)
    }

    override fun onRequestCancelingError() {
        // Dismisses the progress dialog before showing the network error.
        getFragment()?.dialogHelper?.dismissProgress()
        getFragment()?.dialogHelper?.showNetworkError(true)
    }

}
