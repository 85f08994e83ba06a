/*
 * Creates an AssetDeviceMapLoader for LoaderManager and reports each result to a listener, marking
 * whether it is the first result this instance has delivered.
 */
package io.moj.mobile.android.motion.data.loader

import android.content.Context
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import io.moj.mobile.android.motion.data.model.AssetDeviceMap

class AssetDeviceMapLoaderCallbacks(
        private val context: Context,
        private val listener: AssetDeviceMapLoaderCallbacks.Listener
) : LoaderManager.LoaderCallbacks<AssetDeviceMap> {
    /**
     * Becomes true after the first onLoadFinished and is never set back, not even by
     * onLoaderReset.
     */
    private var initialized = false

    interface Listener {
        fun onAssetDeviceMapLoaded(assetDeviceMap: AssetDeviceMap?, isFirstLoad: Boolean)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<AssetDeviceMap> {
        return AssetDeviceMapLoader(context)
    }

    override fun onLoadFinished(loader: Loader<AssetDeviceMap>, data: AssetDeviceMap?) {
        // The flag is read before it is set, so the first delivery reports true and every later
        // one reports false.
        listener.onAssetDeviceMapLoaded(data, !initialized)
        initialized = true
    }

    override fun onLoaderReset(loader: Loader<AssetDeviceMap>) {
    }

    companion object {

        fun newInstance(
                context: Context,
                listener: AssetDeviceMapLoaderCallbacks.Listener
        ): AssetDeviceMapLoaderCallbacks {
            return AssetDeviceMapLoaderCallbacks(context, listener)
        }
    }

}
