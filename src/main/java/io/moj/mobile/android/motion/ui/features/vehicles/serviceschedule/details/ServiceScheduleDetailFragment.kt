/*
 * Shows the service items due at one interval distance for one vehicle, and lets the user attach
 * or view a maintenance receipt. Every resume refetches the vehicle's service schedule through
 * SFApi. The success callback picks the interval whose distanceKey equals the argument distance,
 * keeps only the items that interval lists, and hands both to the presenter. A loader supplies the
 * asset device map, which sets the title and vehicleName. Picking a photo launches
 * GloveBoxActivity with request code 1, and an OK result stores the returned document id for
 * onViewServiceReceipt. onComplete forwards the collected state to ServiceScheduleActivity.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.serviceschedule.details

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.loader.app.LoaderManager
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.GetServiceScheduleCallback
import io.moj.mobile.android.motion.data.loader.AssetDeviceMapLoaderCallbacks
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.GloveBoxActivity
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.photo.DocumentPhotoSelectorBaseFragment
import io.moj.mobile.android.motion.ui.features.vehicles.serviceschedule.ServiceScheduleActivity
import io.moj.mobile.android.motion.util.VehicleUtils
import io.moj.mobile.android.motion.util.extension.startIntentForMapActivity
import io.moj.mobile.module.utility.android.extension.int
import io.moj.mobile.module.utility.android.extension.setSubtitle
import io.moj.mobile.module.utility.android.extension.string
import io.moj.motion.base.core.model.ServiceInterval
import io.moj.motion.base.core.model.ServiceItem
import io.moj.motion.base.core.model.ServiceSchedule
import io.moj.motion.base.core.model.enums.DocumentCategory
import io.moj.motion.base.util.setTitleSupportForAccessibility
import io.moj.motion.data.api.SFApi
import org.koin.android.ext.android.getKoin
import retrofit2.Call
import retrofit2.Response

class ServiceScheduleDetailFragment : DocumentPhotoSelectorBaseFragment(),
    GetServiceScheduleCallback.Listener,
    ServiceScheduleDetailPresenter.Listener,
    AssetDeviceMapLoaderCallbacks.Listener {

    /**
     * Read lazily from the arguments that newInstance sets. It is used both for matching the
     * interval and for onComplete.
     */
    private val serviceDistance by lazy { arguments.int(ARG_SERVICE_DISTANCE) }

    private val vehicleId by lazy { arguments.string(ARG_VEHICLE_ID) }

    private lateinit var presenter: ServiceScheduleDetailPresenter

    private var serviceInterval: ServiceInterval? = null

    /**
     * Starts empty rather than null and is replaced by the filtered list on each successful fetch.
     */
    private var serviceItems: List<ServiceItem>? = emptyList()

    private var vehicleName: String? = null

    /**
     * Filled from the fetched schedule. onComplete passes "Meters" while it is still null.
     */
    var distanceUnit: String ? = null

    var imageUri: Uri? = null

    /**
     * Set only from the document-creation result. Until then onViewServiceReceipt does nothing.
     */
    var documentId: String? = null

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_service_schedule_details
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Recreated on each view creation after the base call, because it binds to root.
        presenter = ServiceScheduleDetailPresenter(root, this)

        setSubtitle(context?.getString(R.string.service_schedule))

        // Opens a web search for repair shops
        root.findViewById<Button>(R.id.btn_search_mechanic).text = getString(R.string.search_for_mechanic)
        root.findViewById<Button>(R.id.btn_search_mechanic).setOnClickListener {
            // The query string is trimmed and its spaces are turned into '+' before it is appended
            // to the search URL prefix, so a query "a b c" becomes "a+b+c".
            val url = root.context.getString(R.string.google_search_url) + root.context.getString(
                R.string.service_query_to_search_repair
            ).trim().replace(" ", "+")
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            root.context.startIntentForMapActivity(intent, TAG)
        }

        return root
    }

    override fun onResume() {
        super.onResume()
        // Refetches on every resume, so returning from the receipt flow shows current data.
        syncData(SYNC_SERVICE_SCHEDULES)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Results arrive in onAssetDeviceMapLoaded.
        LoaderManager.getInstance(this)
            .initLoader(LOADER_ID_ASSET_DEVICE_MAP, Bundle.EMPTY, AssetDeviceMapLoaderCallbacks(requireContext(), this))
    }

    override fun onAssetDeviceMapLoaded(assetDeviceMap: AssetDeviceMap?, isFirstLoad: Boolean) {
        // A missing map, asset or vehicle, or a detached fragment, leaves both the title and
        // vehicleName unchanged.
        assetDeviceMap?.getAsset(vehicleId)?.vehicle?.vehicle?.let { vehicle ->
            context?.let { context ->
                setTitleSupportForAccessibility(VehicleUtils.normalizeVehicleName(context, vehicle))
                vehicleName = VehicleUtils.normalizeVehicleName(context, vehicle)
            }
        }
    }

    override fun getFragmentTitle(): Int {
        return 0
    }

    override fun getFragmentOptionMenuLayout(): Int {
        return 0
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
    }

    /**
     * Does nothing unless the fragment is hosted by ServiceScheduleActivity.
     */
    override fun onComplete() {
        (activity as? ServiceScheduleActivity)?.onCompleteSelected(
            vehicleId,
            serviceDistance,
            distanceUnit ?: "Meters",
            serviceInterval,
            serviceItems
        )
    }

    override fun onAddServiceReceipt() {
        showPhotoOptionSelectorFragment()
    }

    override fun onViewServiceReceipt() {
        documentId?.let { docId ->
            startActivity(
                GloveBoxActivity.newIntentForShowDocument(
                    requireContext(),
                    vehicleId,
                    docId,
                    DocumentCategory.MAINTENANCE,
                    vehicleName
                )
            )
        }
    }

    override fun onPhotoSelected(imageUri: Uri?) {
        this.imageUri = imageUri
        // Request code 1 is matched in onActivityResult. imageUri is null when the user chose to
        // continue without a photo.
        startActivityForResult(
            GloveBoxActivity.newIntentForCreateDocument(
                requireContext(), this.imageUri, vehicleId, DocumentCategory.MAINTENANCE, vehicleName
            ),
            1
        )
    }

    override fun onDeviceOptionSelected() {
        requestImageFromGallery()
    }

    override fun onWithoutPhotoOptionSelected() {
        // Still opens document creation, just without an image.
        onPhotoSelected(null)
    }

    override fun syncData(requestCode: Int) {
        if (requestCode == SYNC_SERVICE_SCHEDULES) {
            // The loading state is cleared by both the success and the error callbacks. A null
            // sfApi sends no request.
            presenter.setLoadingState(dialogHelper)
            val sfApi: SFApi? = getKoin().get<MojioClient>().sfApi
            sfApi?.getServiceSchedules(vehicleId)?.enqueue(
                GetServiceScheduleCallback(
                    this,
                    requestCode
                )
            )
        }
    }

    override fun onApiGetServiceScheduleSuccess(serviceSchedule: ServiceSchedule?) {
        presenter.disableLoadingState(dialogHelper)
        serviceSchedule?.let {
            distanceUnit = it.distanceUnit
            serviceInterval =
                it.serviceIntervals?.firstOrNull { serviceInterval -> serviceInterval.distanceKey == serviceDistance.toFloat() }
            serviceItems =
                it.serviceItems?.filter { serviceItem -> serviceInterval?.serviceItems?.contains(serviceItem.itemId) == true }

            serviceItems?.let { items ->
                context?.let { presenter.presentation = ServiceScheduleDetailPresentation(serviceInterval, items) }
            }
        }
    }

    override fun onApiGetServiceScheduleError(call: Call<ServiceSchedule>?, response: Response<ServiceSchedule>?) {
        presenter.disableLoadingState(dialogHelper)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // An OK result always replaces documentId, with null if the extra is absent. The
                // presenter is told only about a non-null id.
                documentId = data?.getStringExtra("KEY_DOCUMENT_ID")?.also { docId ->
                    presenter.onDocumentAdded(docId)
                }
            }
        }
    }

    companion object {

        private val TAG = ServiceScheduleDetailFragment::class.java.simpleName

        private const val LOADER_ID_ASSET_DEVICE_MAP = 1

        private const val SYNC_SERVICE_SCHEDULES = 2

        const val ARG_SERVICE_DISTANCE = "ARG_SERVICE_DISTANCE"
        const val ARG_VEHICLE_ID = "VEHICLE_ID"

        /**
         * Packs the distance and vehicle id under the keys the lazy properties read.
         */
        fun newInstance(distance: Int, vehicleId: String): ServiceScheduleDetailFragment {
            return ServiceScheduleDetailFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_SERVICE_DISTANCE, distance)
                    putString(ARG_VEHICLE_ID, vehicleId)
                }
            }
        }

    }

}
