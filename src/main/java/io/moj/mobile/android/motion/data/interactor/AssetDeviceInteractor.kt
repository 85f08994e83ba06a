package io.moj.mobile.android.motion.data.interactor

import androidx.lifecycle.LiveData
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.data.repository.AssetDeviceRepository

/**
 * The user's vehicles and devices for the screens.
 */
class AssetDeviceInteractor(assetDeviceRepository: AssetDeviceRepository) {

    /**
     * The stored vehicles and devices, reloaded when they change. It is a ContentProviderLiveData,
     * so a screen may ask it to reload at once.
     */
    val assetDeviceMapLive: LiveData<AssetDeviceMap> = assetDeviceRepository.getAssetDeviceMap()
}
