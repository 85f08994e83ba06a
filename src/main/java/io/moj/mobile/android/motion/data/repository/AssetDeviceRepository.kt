package io.moj.mobile.android.motion.data.repository

import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.util.livedata.ContentProviderLiveData

/**
 * The user's assets (vehicles) and devices (mojios) as stored locally.
 */
interface AssetDeviceRepository {

    /** The stored vehicles and devices, reloaded whenever they or the vehicles' looks change. */
    fun getAssetDeviceMap(): ContentProviderLiveData<AssetDeviceMap>
}
