/*
 * Loads the stored vehicle map and the primary user through two loaders started once the view
 * exists. The map result is narrowed to the vehicle under vehicleId before reaching
 * onDecoratedVehicleLoaded. The user goes straight to the subclass's onUserLoaded. setVehicleId
 * must run before the map arrives, as in onCreate, or that load passes nothing on.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance

import android.os.Bundle
import android.view.View
import androidx.loader.app.LoaderManager
import io.moj.java.sdk.model.User
import io.moj.mobile.android.motion.data.loader.AssetDeviceMapLoaderCallbacks
import io.moj.mobile.android.motion.data.loader.UserLoaderCallbacks
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.data.model.DecoratedVehicle
import io.moj.motion.base.preferences.Preference

/**
 * A roadside screen that needs the stored vehicle it is about and the signed-in user. Both are
 * loaded from the local store once the view exists.
 */
abstract class BaseAllstateVehicleUserFragment : BaseAllstateFragment(),
    AssetDeviceMapLoaderCallbacks.Listener,
    UserLoaderCallbacks.Listener {

    /**
     * Read each time the map loads, so a later setVehicleId applies from the next load.
     */
    private var vehicleId: String? = null

    fun setVehicleId(vehicleId: String?) {
        this.vehicleId = vehicleId
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        val loaderManager = LoaderManager.getInstance(this)
        // initLoader reuses a loader already running under the same id, so a recreated view
        // reconnects to it and gets its last data again.
        loaderManager.initLoader(
            LOADER_ID_VEHICLE, null,
            AssetDeviceMapLoaderCallbacks.newInstance(context, this)
        )
        loaderManager.initLoader(
            LOADER_ID_USER,
            UserLoaderCallbacks.newArguments(Preference.PRIMARY_USER.getValue(context)),
            UserLoaderCallbacks.newInstance(context, this)
        )
    }

    /**
     * Only a vehicle found under the id is passed on.
     */
    override fun onAssetDeviceMapLoaded(assetDeviceMap: AssetDeviceMap?, isFirstLoad: Boolean) {
        // A missing map, asset or vehicle is ignored silently.
        assetDeviceMap?.getAsset(vehicleId)?.vehicle?.let { onDecoratedVehicleLoaded(it) }
    }

    abstract fun onDecoratedVehicleLoaded(decoratedVehicle: DecoratedVehicle)

    abstract override fun onUserLoaded(user: User?)

    companion object {
        // The ids only need to differ within this fragment's own LoaderManager.
        private const val LOADER_ID_VEHICLE = 1001
        private const val LOADER_ID_USER = 1002
    }
}
