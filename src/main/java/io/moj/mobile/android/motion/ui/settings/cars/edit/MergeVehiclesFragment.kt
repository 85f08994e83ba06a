/*
 * Runs the merge screen for one vehicle. The vehicle id comes from the fragment arguments. A
 * loader delivers the asset/device map, and the adapter gets every other vehicle from it. Picking
 * a row stores the choice and enables the merge button, and the button goes through syncData. The
 * error dialog is given that same request code. The merge call's result is handled by a
 * DataCallback, which wraps the logging callback defined in syncData; that callback closes the
 * progress and hands the result to CarActivity, or offers a retry.
 */
package io.moj.mobile.android.motion.ui.settings.cars.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.loader.app.LoaderManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.moj.java.sdk.model.Vehicle
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.DataCallback
import io.moj.mobile.android.motion.data.callback.LoggingCallback
import io.moj.mobile.android.motion.data.loader.AssetDeviceMapLoaderCallbacks
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.module.utility.android.extension.TAG
import io.moj.motion.base.core.BaseFragment
import org.koin.android.ext.android.getKoin
import retrofit2.Call
import retrofit2.Response

/**
 * Joins another of the user's vehicles into this one: the user picks the other vehicle and
 * confirms; on success the other vehicle leaves the local store (so the vehicle selector no longer
 * lists it) and CarActivity closes with the merged vehicle.
 */
class MergeVehiclesFragment : BaseFragment(), AssetDeviceMapLoaderCallbacks.Listener,
    MergeVehiclesAdapter.OnItemSelectedListener {

    /**
     * Set once in onCreate from the arguments; newInstance is the shown way to put it there, and a
     * fragment created without the argument throws at the `!!`.
     */
    private lateinit var vehicleId: String
    /**
     * The vehicle picked in the list, null until the adapter reports a pick; syncData makes no
     * call while it is null.
     */
    private var selectedVehicleId: String? = null
    private val adapter = MergeVehiclesAdapter()
    private lateinit var mergeButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vehicleId = requireArguments().getString(ARG_VEHICLE_ID)!!
        adapter.setOnItemSelectedListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_merge_vehicles, container, false)
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@MergeVehiclesFragment.adapter
        }
        mergeButton = view.findViewById(R.id.btn_merge)
        // Disabled until onItemSelected gets a non-null id, so the merge cannot start without a
        // chosen vehicle.
        mergeButton.isEnabled = false
        // Routes through syncData with the same request code that showRetryError is later given,
        // rather than calling the API here.
        mergeButton.setOnClickListener { syncData(REQUEST_CODE_API_MERGE) }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each delivery of the map reaches onAssetDeviceMapLoaded and replaces the adapter's list.
        LoaderManager.getInstance(this).initLoader(LOADER_ID_ASSET_DEVICE_MAP, Bundle.EMPTY, AssetDeviceMapLoaderCallbacks(requireContext(), this))
    }

    /**
     * A null map gives the adapter null, and assets without a vehicle are dropped. For example,
     * assets for vehicle A, vehicle B (this one) and a device-only asset leave just [A].
     */
    override fun onAssetDeviceMapLoaded(assetDeviceMap: AssetDeviceMap?, isFirstLoad: Boolean) {
        // Every other vehicle of the user may be merged into this one.
        adapter.vehicles = assetDeviceMap?.assets
            ?.mapNotNull { it.vehicle?.vehicle }
            ?.filter { it.id != vehicleId }
    }

    override fun onItemSelected(vehicleId: String?) {
        // A null id (selection cleared) clears the stored choice and disables the button again.
        selectedVehicleId = vehicleId
        mergeButton.isEnabled = vehicleId != null
    }

    override fun syncData(requestCode: Int) {
        when (requestCode) {
            REQUEST_CODE_API_MERGE -> {
                // Without a chosen vehicle, nothing happens and no progress is shown.
                val otherVehicleId = selectedVehicleId ?: return
                // When the client has no v2 API, the method also returns before showing progress.
                val call = getKoin().get<MojioClient>().v2Api?.mergeVehicles(vehicleId, otherVehicleId) ?: return
                // Shown only once the call exists, so the progress is always followed by one of
                // the callbacks below.
                dialogHelper?.showProgress(R.string.saving)
                // Not enqueued itself; it is handed to the DataCallback below, which is what the
                // call is enqueued with.
                val merged = object : LoggingCallback<Vehicle>(context, TAG) {
                    override fun onCallbackResponse(call: Call<Vehicle>, response: Response<Vehicle>) {
                        // Progress closes only on success; error paths leave the progress to
                        // showRetryError. The merged vehicle's id from the server is preferred,
                        // and this fragment's vehicleId is used when the body or its id is null.
                        if (response.isSuccessful) {
                            dialogHelper?.dismissProgress()
                            (activity as? CarActivity)?.onMergeVehicleSuccess(response.body()?.id ?: vehicleId)
                        } else {
                            // A non-2xx answer is handled like a network failure: both offer a
                            // retry with the same request code.
                            dialogHelper?.showRetryError(true, REQUEST_CODE_API_MERGE)
                        }
                    }

                    override fun onCallbackFailure(call: Call<Vehicle>, t: Throwable) {
                        dialogHelper?.showRetryError(true, REQUEST_CODE_API_MERGE)
                    }
                }
                // The merged-away vehicle is stored as deleted, which drops its row, before the
                // screen closes.
                call.enqueue(object : DataCallback<Vehicle, Vehicle>(context, merged, true) {
                    // Whatever the server returns, the data passed on is a bare Vehicle holding
                    // only the other vehicle's id and the deleted flag.
                    override fun onTransform(data: Vehicle) = Vehicle().apply { id = otherVehicleId; deleted = true }
                })
            }
            else -> super.syncData(requestCode)
        }
    }

    companion object {
        private const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"
        /**
         * Loader ids are only compared within this fragment's LoaderManager and request codes only
         * in syncData, so both being 0 does not clash here.
         */
        private const val LOADER_ID_ASSET_DEVICE_MAP = 0
        private const val REQUEST_CODE_API_MERGE = 0

        /**
         * Supplies ARG_VEHICLE_ID, which onCreate requires.
         */
        fun newInstance(vehicleId: String): MergeVehiclesFragment {
            return MergeVehiclesFragment().apply {
                arguments = Bundle().apply { putString(ARG_VEHICLE_ID, vehicleId) }
            }
        }
    }
}
