package io.moj.mobile.android.motion.ui.features.common

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import io.moj.mobile.android.motion.data.loader.AssetDeviceMapLoaderCallbacks
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.motion.base.core.BaseFragment
import java.lang.ref.WeakReference
import retrofit2.Call

/**
 * Base of the screen models that work for a fragment on one selected asset (vehicle) and its
 * device. The model follows the fragment's lifecycle: the API calls it registered are cancelled
 * when the fragment is destroyed. The fragment is held weakly, so [fragment], [context] and
 * [loaderManager] are null once it is gone (or, for the loader manager, not added).
 */
abstract class BaseViewModel<T : BaseFragment>(
    f: T,
    assetDeviceIds: Pair<String, String?>
) : LifecycleObserver, AssetDeviceMapLoaderCallbacks.Listener {

    private val fragmentRef = WeakReference(f)

    private val apiCalls = mutableListOf<Call<*>>()

    /**
     * Ids of the selected asset and of its device (null when none is plugged in).
     */
    var assetDeviceIds: Pair<String, String?> = assetDeviceIds
        protected set

    /**
     * The last loaded asset and device map; null until the first load.
     */
    var assetDeviceMap: AssetDeviceMap? = null
        protected set

    @get:JvmName("fragmentOrNull")
    val fragment: T?
        get() = fragmentRef.get()

    fun getFragment(): T? = fragment

    @get:JvmName("contextOrNull")
    val context: Context?
        get() = fragment?.context

    fun getContext(): Context? = context

    @get:JvmName("loaderManagerOrNull")
    val loaderManager: ModelLoaderManager?
        get() = fragment?.takeIf { it.isAdded }?.let { ModelLoaderManager(LoaderManager.getInstance(it)) }

    fun getLoaderManager(): ModelLoaderManager? = loaderManager

    /**
     * Builds the model's data for the selected asset from [assetDeviceMap].
     */
    abstract fun applyAsset(refreshDevices: Boolean = false, refreshTrips: Boolean = false)

    /**
     * Loads what the flags name; [local] from the database, [remote] from the server only when
     * asked (a VIN details answer re-runs its step with a local load alone).
     */
    open fun sync(flags: Int, local: Boolean = true, remote: Boolean = false) {}

    /**
     * Another asset was selected.
     */
    open fun onAssetChanged(assetId: String, deviceId: String?) {
        assetDeviceIds = Pair(assetId, deviceId)
    }

    override fun onAssetDeviceMapLoaded(assetDeviceMap: AssetDeviceMap?, isFirstLoad: Boolean) {
        this.assetDeviceMap = assetDeviceMap
        applyAsset(refreshDevices = true)
    }

    /**
     * Keeps the call so it is cancelled with the fragment.
     */
    fun registerApiCall(call: Call<*>) {
        apiCalls.add(call)
    }

    /**
     * Forgets the registered calls that are over (cancelled), keeping those still to be cancelled
     * with the fragment.
     */
    fun refreshApiCalls() {
        apiCalls.removeAll { it.isCanceled }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onFragmentDestroyed() {
        apiCalls.forEach { it.cancel() }
        apiCalls.clear()
    }

    /**
     * The fragment's loader manager; it takes callbacks of any data type, since the models start
     * loaders of several types.
     */
    class ModelLoaderManager(private val loaderManager: LoaderManager) {

        @Suppress("UNCHECKED_CAST")
        fun <D> initLoader(id: Int, args: Bundle?, callbacks: LoaderManager.LoaderCallbacks<out D>): Loader<out D> =
            loaderManager.initLoader(id, args, callbacks as LoaderManager.LoaderCallbacks<D>)

        @Suppress("UNCHECKED_CAST")
        fun <D> restartLoader(id: Int, args: Bundle?, callbacks: LoaderManager.LoaderCallbacks<out D>): Loader<out D> =
            loaderManager.restartLoader(id, args, callbacks as LoaderManager.LoaderCallbacks<D>)

        fun destroyLoader(id: Int) {
            loaderManager.destroyLoader(id)
        }
    }
}
