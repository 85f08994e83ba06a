package io.moj.mobile.android.motion.ui.settings.notifications.details

import android.os.Bundle
import androidx.loader.app.LoaderManager
import io.moj.mobile.android.motion.data.loader.AssetDeviceMapLoaderCallbacks
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.data.model.Device
import io.moj.motion.base.core.BaseFragment

/**
 * Base of the notification detail screens about one asset (vehicle or device). The arguments
 * written by newArgument name the asset, the screen title, the asset's name (shown as subtitle)
 * and the time of the notification. The asset and its device are loaded from the local store and
 * handed to onAssetLoaded, again whenever they change.
 */
abstract class BaseAssetNotificationDetailFragment : BaseFragment(), AssetDeviceMapLoaderCallbacks.Listener {

    protected val assetId: String
        get() = requireArguments().getString(ARG_ASSET_ID) ?: ""

    protected val screenTitle: String?
        get() = arguments?.getString(ARG_SCREEN_TITLE)

    protected val assetName: String?
        get() = arguments?.getString(ARG_ASSET_NAME)

    /**
     * Read from the arguments in onCreate; a screen that keeps its time under its own key sets it
     * again.
     */
    protected var timestamp: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        timestamp = arguments?.getLong(ARG_ASSET_TIMESTAMP) ?: 0L
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let { activity ->
            screenTitle?.let { activity.title = it }
            (activity as? androidx.appcompat.app.AppCompatActivity)?.supportActionBar?.subtitle = assetName
        }
        LoaderManager.getInstance(this).initLoader(
            LOADER_ID_ASSET_DEVICE_MAP,
            Bundle.EMPTY,
            AssetDeviceMapLoaderCallbacks(requireContext(), this)
        )
    }

    override fun onAssetDeviceMapLoaded(assetDeviceMap: AssetDeviceMap?, isFirstLoad: Boolean) {
        // The asset id may name the vehicle or, for a device without a vehicle, the device.
        val asset = assetDeviceMap?.getAsset(assetId)
        val device = assetDeviceMap?.getDeviceWithAssetId(assetId) ?: assetDeviceMap?.getDevice(assetId)
        onAssetLoaded(asset, device)
    }

    /**
     * Either may be null when the asset is no longer stored.
     */
    abstract fun onAssetLoaded(asset: Asset?, device: Device?)

    companion object {
        const val ARG_ASSET_ID = "ARG_ASSET_ID"
        const val ARG_SCREEN_TITLE = "ARG_SCREEN_TITLE"
        const val ARG_ASSET_NAME = "ARG_ASSET_NAME"
        const val ARG_ASSET_TIMESTAMP = "ARG_ASSET_TIMESTAMP"

        private const val LOADER_ID_ASSET_DEVICE_MAP = 100

        fun newArgument(assetId: String, screenTitle: String, assetName: String?, timestamp: Long): Bundle {
            return Bundle().apply {
                putString(ARG_ASSET_ID, assetId)
                putString(ARG_SCREEN_TITLE, screenTitle)
                putString(ARG_ASSET_NAME, assetName)
                putLong(ARG_ASSET_TIMESTAMP, timestamp)
            }
        }
    }
}
