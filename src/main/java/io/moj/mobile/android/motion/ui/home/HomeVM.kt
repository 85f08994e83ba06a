/*
 * HomeVM holds home-screen state as pairs of private MutableLiveData and public read-only views,
 * which the UI sets through its setter methods. It also keeps the device's record on the bootstrap
 * backend current. getDeviceInfo fetches the stored record: an error leads to registerDevice, and
 * a success leads to updateDevice when the unit or locale has changed. Both registerDevice and
 * updateDevice run two parallel jobs, one for the new sender-id preferences and one for the old.
 * Each job saves the returned terminal UUID into its own preference. Backend calls run on the IO
 * context, and their results are handled once withContext returns, back in the launching scope.
 */
package io.moj.mobile.android.motion.ui.home

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.os.Build
import android.os.LocaleList
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import io.moj.java.sdk.model.Trip
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.feature.bootstrap.BootstrapDataSource
import io.moj.mobile.android.motion.data.interactor.AssetDeviceInteractor
import io.moj.mobile.android.motion.data.interactor.user.UserInteractor
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.ui.home.contextualcard.ContextualCardsHolder
import io.moj.mobile.android.motion.util.livedata.ContentProviderLiveData
import io.moj.mobile.module.utility.android.arch.coroutines.CoroutineContextProvider
import io.moj.mobile.module.utility.android.arch.state.BaseResult
import io.moj.mobile.module.utility.android.extension.getDistinct
import io.moj.motion.base.core.BaseVM
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.MeasurementUnit
import io.moj.motion.base.util.livedata.ConsumableEvent
import io.moj.motion.data.model.bootstrap.DeviceInfo
import java.util.Locale
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeVM(
    assetDeviceInteractor: AssetDeviceInteractor,
    private val userInteractor: UserInteractor,
    val bootstrapDataSource: BootstrapDataSource,
    application: Application
) : BaseVM() {

    private val mApplication: Application = application

    /**
     * The map is exposed exactly as the interactor supplies it. invalidateAssetDeviceMap casts it
     * to ContentProviderLiveData, so the interactor must return that type or the cast throws
     * ClassCastException.
     */
    val assetDeviceMap: LiveData<AssetDeviceMap> = assetDeviceInteractor.assetDeviceMapLive

    private val _selectedAsset = MutableLiveData<Asset>()

    var selectedAsset: LiveData<Asset> = _selectedAsset

    private val _panelState = MutableLiveData<Int>()

    var panelState: LiveData<Int> = _panelState

    private val _contextualCardDataEvent = MutableLiveData<ConsumableEvent<ContextualCardsHolder.Data?>>()

    private val _emptyContextualCardData = MutableLiveData<ConsumableEvent<ContextualCardsHolder.Data?>>()

    // while the panel state is 1 or 2 the empty card data is exposed instead of the card events
    private val contextualCardDataEvent = Transformations.switchMap(_panelState.getDistinct()) {

        // For example, with panel state 3, observers get _contextualCardDataEvent, which
        // contextualCardDataUpdate feeds. With state 1 or 2 they get _emptyContextualCardData,
        // which this class never writes, so card updates posted meanwhile stay hidden until the
        // state changes again.
        if (it == 1 || it == 2)
            _emptyContextualCardData
        else _contextualCardDataEvent
    }

    private val _overviewReady = MutableLiveData<Boolean>()

    var overviewReady: LiveData<Boolean> = _overviewReady

    private val _currentTrip = MutableLiveData<Trip>()

    var currentTrip: LiveData<Trip> = _currentTrip

    private val _onTripCompleted = MutableLiveData<String>()

    var onTripCompleted: LiveData<String> = _onTripCompleted

    /**
     * Until setPanelState is called, the switchMap source has no value, so this LiveData emits
     * nothing even if card data has already been posted.
     */
    fun getContextualCardDataEvent(): LiveData<ConsumableEvent<ContextualCardsHolder.Data?>> =  contextualCardDataEvent

    fun contextualCardDataUpdate(data: ContextualCardsHolder.Data?) {
        _contextualCardDataEvent.value = ConsumableEvent(data)
    }

    fun setSelectedAsset(asset: Asset?) {
        _selectedAsset.value = asset
    }

    fun setPanelState(newState: Int) {
        _panelState.value = newState
    }

    fun setOverviewReady() {
        _overviewReady.value = true
    }

    fun setCurrentTrip(trip: Trip?) {
        _currentTrip.value = trip
    }

    fun setTripCompleted(vehicleId: String?) {
        _onTripCompleted.value = vehicleId
    }

    /**
     * Forces the content-provider-backed map to reload and re-emit to its observers.
     */
    fun invalidateAssetDeviceMap() {
        (assetDeviceMap as ContentProviderLiveData<AssetDeviceMap>).onChanged()
    }

    /**
     * Builds a snapshot of user, app and phone settings for the backend. useNewSenderId picks
     * between the two Firebase UUID and FCM instance id preference pairs. With no signed-in user
     * the names become empty strings, and with no Bluetooth adapter the device name is null.
     */
    internal fun prepareDeviceInfo(useNewSenderId: Boolean): DeviceInfo {

        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        val phoneName = bluetoothAdapter?.name
        val user = userInteractor.user

        val firstName = user?.firstName ?: ""
        val lastName = user?.lastName ?: ""
        val firebaseUuid = (if (useNewSenderId) Preference.FIREBASE_UUID else Preference.FIREBASE_UUID_FOR_OLD_SENDER_ID).getValue(mApplication)
        val fcmInstanceId = (if (useNewSenderId) Preference.FCM_INSTANCE_ID else Preference.FCM_INSTANCE_ID_FOR_OLD_SENDER_ID).getValue(mApplication)
        val pInfo = mApplication.packageManager.getPackageInfo(mApplication.applicationInfo.packageName, 0)
        val version: String = pInfo.versionName
        val unitOfMeasurement = MeasurementUnit.fromKey(Preference.MEASUREMENT_UNIT.getValue(mApplication))
        // METRIC is sent as its enum name "METRIC", and any other unit is sent as the localized
        // imperial label. shouldUpdateConfig derives the same text, so both must change together
        // or every check will report a difference.
        val measurementUnitText = if (unitOfMeasurement == MeasurementUnit.METRIC) unitOfMeasurement.name else mApplication.getString(R.string.settings_general_unit_imperial)
        // From API 24 the first entry of the default LocaleList is used, and on older versions
        // Locale.getDefault is used. Only the language code is kept, so en-US is sent as "en".
        val localeText = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val localeList = LocaleList.getDefault()
            val locale: Locale = localeList[0]
            locale.language
        } else {
            Locale.getDefault().language
        }

        val platformName = mApplication.getString(R.string.app_name)
        val deviceType = mApplication.getString(R.string.bootstrap_terminal_type)
        val deviceOs = mApplication.getString(R.string.bootstrap_terminal_os)
        return DeviceInfo(firebaseUuid = firebaseUuid, deviceName = phoneName, deviceType = deviceType,
            firstName = firstName, lastName = lastName, fcmInstanceId = fcmInstanceId, platformName = platformName,
            platformVersion = version, deviceOS = deviceOs, locale = localeText, unitOfMeasurement = measurementUnitText)

    }

    /**
     * The two launches are independent, so their completion order is not fixed. A failure in one
     * leaves the other's preference unaffected.
     */
    internal fun registerDevice() {
        viewModelScope.launch {
            withContext(CoroutineContextProvider.io) {
                bootstrapDataSource.registerDeviceInfo(prepareDeviceInfo(true))
            }.also {
                handleDeviceInfoUpdateResponse(it, Preference.TERMINAL_UUID)
            }
        }

        viewModelScope.launch {
            // register for the old sender id as well.
            withContext(CoroutineContextProvider.io) {
                bootstrapDataSource.registerDeviceInfo(prepareDeviceInfo(false))
            }.also {
                handleDeviceInfoUpdateResponse(it, Preference.TERMINAL_UUID_FOR_OLD_SENDER_ID)
            }
        }
    }

    /**
     * The same terminalUUID is sent for both the new and the old sender-id payloads.
     */
    internal fun updateDevice(terminalUUID: String?) {

        viewModelScope.launch {
            withContext(CoroutineContextProvider.io) {
                bootstrapDataSource.updateDeviceInfo(terminalUUID, prepareDeviceInfo(true))
            }.also {
                handleDeviceInfoUpdateResponse(it, Preference.TERMINAL_UUID)
            }
        }

        viewModelScope.launch {
            // update the register info for the old sender id as well.
            withContext(CoroutineContextProvider.io) {
                bootstrapDataSource.updateDeviceInfo(terminalUUID, prepareDeviceInfo(false))
            }.also {
                handleDeviceInfoUpdateResponse(it, Preference.TERMINAL_UUID_FOR_OLD_SENDER_ID)
            }
        }
    }

    /**
     * Only a Success writes the preference, and it stores terminalUUID even when the data or the
     * UUID is null. Error and any other result leave the stored value as it was.
     */
    internal fun handleDeviceInfoUpdateResponse(result: BaseResult<DeviceInfo?>, prefToUpdate: Preference) {
        when (result) {
            is BaseResult.Success -> {
                val deviceInfo = result.data
                (prefToUpdate).setValue(mApplication, deviceInfo?.terminalUUID)
            }
            is BaseResult.Error -> {
                // nothing
            }
            else -> {
                // nothing
            }
        }
    }

    /**
     * The record is looked up by terminalId. A Success without data or without a terminal UUID
     * does nothing, and an Error of any kind triggers a fresh registration.
     */
    fun getDeviceInfo(terminalId: String) {
        viewModelScope.launch {
            withContext(CoroutineContextProvider.io) {
                bootstrapDataSource.getDeviceInfo(terminalId)
            }.also {
                when (it) {
                    is BaseResult.Success -> {
                        // got the device info.
                        val deviceInfo = it.data
                        // The UUID returned by the backend, not terminalId, is passed to
                        // updateDevice, and it is used for both sender-id updates.
                        deviceInfo?.terminalUUID?.also { it1 ->
                            if (shouldUpdateConfig(it.data!!)) updateDevice(terminalUUID = it1)
                        }
                    }
                    is BaseResult.Error -> {
                        // no device info, register the device
                        registerDevice()
                    }
                    else -> {
                        // nothing
                    }
                }
            }

        }
    }

    /**
     * Returns true when either the unit text or the locale language differs from the stored
     * record, ignoring case. For example, stored "metric"/"en" against current METRIC/"en" gives
     * false, while a current locale of "fr" gives true. A null stored value never matches, so it
     * always gives true.
     */
    internal fun shouldUpdateConfig(currDeviceInfo: DeviceInfo): Boolean {
        val unitOfMeasurement = MeasurementUnit.fromKey(Preference.MEASUREMENT_UNIT.getValue(mApplication))

        val currentMeasurementUnit = if (unitOfMeasurement == MeasurementUnit.METRIC) unitOfMeasurement.name else mApplication.getString(R.string.settings_general_unit_imperial)
        val currentLocaleText = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val localeList = LocaleList.getDefault()
            val locale: Locale = localeList[0]
            locale.language
        } else {
            Locale.getDefault().language
        }
        return !(currentMeasurementUnit.equals(currDeviceInfo.unitOfMeasurement, true)
                && currentLocaleText.equals(currDeviceInfo.locale, true)
                )
    }
}
