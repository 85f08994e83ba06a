/*
 * Abstract base for car settings screens that starts an asset device map loader and a vehicle
 * refresh, and handles the callbacks for both. Loaded maps go to subclasses through the abstract
 * onAssetDeviceMapLoaded. syncData starts the spinner when a refreshLayout is set, then acts on
 * the request code. The get-vehicles code enqueues an API call whose results come back through the
 * GetVehiclesCallback listener methods. Delete success and delete error both stop the spinner.
 * Subclasses assign refreshLayout and selectedVehicle themselves.
 */
package io.moj.mobile.android.motion.ui.settings.cars.edit

import android.os.Bundle
import android.widget.Toast
import androidx.loader.app.LoaderManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.response.ListResponse
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.DeleteEntityCallback
import io.moj.mobile.android.motion.data.callback.GetVehiclesCallback
import io.moj.mobile.android.motion.data.callback.GetVehiclesDataPersistingCallback
import io.moj.mobile.android.motion.data.loader.AssetDeviceMapLoaderCallbacks
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.data.model.DecoratedVehicle
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.mobile.android.motion.ui.home.selector.AssetSelectorActivity
import io.moj.mobile.module.utility.android.view.SwipeRefreshLayoutUtils
import io.moj.motion.base.core.BaseFragment
import org.koin.android.ext.android.getKoin
import retrofit2.Call
import retrofit2.Response

abstract class CarFragment : BaseFragment(),
        AssetDeviceMapLoaderCallbacks.Listener,
        DeleteEntityCallback.Listener,
        GetVehiclesCallback.Listener {

    /**
     * Nullable so screens without pull-to-refresh can leave it unset; every use checks for null
     * first.
     */
    internal var refreshLayout: SwipeRefreshLayout? = null

    /**
     * Reading this before a subclass assigns it throws UninitializedPropertyAccessException, so
     * guard reads with isSelectedVehicleInitialized.
     */
    internal lateinit var selectedVehicle: DecoratedVehicle

    /**
     * Initialises asset (device) map loader.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // LoaderManager reuses an existing loader with this ID, for example after a configuration
        // change, instead of starting a new load.
        LoaderManager.getInstance(this).initLoader(
                LOADER_ID_ASSET_DEVICE_MAP,
                Bundle.EMPTY,
                AssetDeviceMapLoaderCallbacks(requireContext(), listener = this)
        )
    }

    protected override fun syncData(requestCode: Int) {
        if (refreshLayout != null) {
            SwipeRefreshLayoutUtils.startRefreshing(refreshLayout!!)
        }

        // Refresh the vehicle list
        if (requestCode == REQUEST_ID_GET_VEICLES) {
            // The client's v2Api is nullable, and the !! throws NullPointerException if it is
            // absent.
            val v2Api = getKoin().get<MojioClient>().v2Api!!
            // The persisting callback wraps GetVehiclesCallback, which reports back to
            // onApiGetVehiclesSuccess or onApiGetVehiclesError on this fragment.
            v2Api.getVehicles()
                    .enqueue(
                            GetVehiclesDataPersistingCallback(
                                    context,
                                    GetVehiclesCallback(this, REQUEST_ID_GET_VEICLES, false)
                            )
                    )
        } else if (requestCode == REQUEST_ID_DELETE_VEHICLE) {
            // The delete code sends no request here and only shows a short toast.
            Toast.makeText(
                            context,
                            "PA-270",
                            Toast.LENGTH_SHORT
                    )
                    .show()
        }
    }

    /**
     * Subclasses must handle the result, and the map argument may be null.
     */
    abstract override fun onAssetDeviceMapLoaded(assetDeviceMap: AssetDeviceMap?, isFirstLoad: Boolean)

    override fun onApiGetVehiclesSuccess(vehicles: List<Vehicle>) {
        // Do nothing for now
    }

    override fun onApiGetVehiclesError(call: Call<ListResponse<Vehicle>>?, response: Response<ListResponse<Vehicle>>?) {
        // Do nothing for now
    }


    // Utilities

    protected val assetSelectorActivityActivity: AssetSelectorActivity?
        get() = activity as? AssetSelectorActivity

    protected fun setTitle(title: String) {
        // Copying into a local lets the is-check smart-cast it, which the fragment's activity
        // property does not allow.
        val activity = activity

        // Hosts that are not AuthenticatedActivity ignore the title without any error.
        if (activity is AuthenticatedActivity) {
            activity.setToolbarTitle(title)
        }
    }

    fun isSelectedVehicleInitialized() = ::selectedVehicle.isInitialized

    // Delete Entity Callback Listener

    override fun onApiDeleteSuccess(requestCode: Int, response: Response<Void>) {
        // The spinner is cleared whatever the request code was.
        if (refreshLayout != null) {
            refreshLayout!!.isRefreshing = false
        }
    }

    override fun onApiDeleteError(requestCode: Int, response: Response<Void>) {
        if (refreshLayout != null) {
            refreshLayout!!.isRefreshing = false
        }
    }

    companion object {
        /**
         * Loader IDs and request codes are separate numberings, so sharing the value 0 here does
         * not collide.
         */
        internal val LOADER_ID_ASSET_DEVICE_MAP = 0

        internal val REQUEST_ID_GET_VEICLES = 0
        internal val REQUEST_ID_DELETE_VEHICLE = 1
    }
}
