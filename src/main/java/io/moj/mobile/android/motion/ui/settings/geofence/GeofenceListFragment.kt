/*
 * Shows the stored geofences and keeps them in step with the server. Each resume asks the API for
 * the geofences and stores them. The geofence loader then feeds the adapter, and an empty list
 * sends the user back to the intro. Deleting sends one call for each selected id and counts the
 * answers in pendingDeletes. Only after the last answer does it choose between leaving selection
 * mode and offering a retry. The adapter holds the delete mode and the selection; this fragment
 * reads them to set the buttons and clears them when selection mode ends.
 */
package io.moj.mobile.android.motion.ui.settings.geofence

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.loader.app.LoaderManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.moj.java.sdk.model.response.ListResponse
import io.moj.java.sdk.model.response.MessageResponse
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.DataPersistingCallback
import io.moj.mobile.android.motion.data.loader.AssetDeviceMapLoaderCallbacks
import io.moj.mobile.android.motion.data.loader.GeofencesLoaderCallback
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.data.model.Geofence
import io.moj.mobile.module.utility.android.extension.TAG
import org.koin.android.ext.android.getKoin
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The user's geofences. A tap edits one; a long tap starts selecting geofences, which the delete
 * button then removes. The add button creates a new one.
 */
class GeofenceListFragment : GeofenceFragment(), GeofenceListAdapter.OnGeofenceClickedListener,
    GeofencesLoaderCallback.Listener, AssetDeviceMapLoaderCallbacks.Listener {

    /**
     * Created once per fragment with this fragment as its listener, so the selection lives as long
     * as the fragment.
     */
    private val adapter = GeofenceListAdapter(this)
    private lateinit var addButton: Button
    private lateinit var deleteButton: Button

    /** Deletions still waiting for an answer. */
    private var pendingDeletes = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_geofence_list, container, false)
        setTitle(getString(R.string.geofence_title))
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@GeofenceListFragment.adapter
        }
        addButton = view.findViewById(R.id.btn_add)
        addButton.setOnClickListener { geofenceActivity?.onAddGeofence() }
        deleteButton = view.findViewById(R.id.btn_delete)
        deleteButton.setOnClickListener { syncData(REQUEST_CODE_API_DELETE) }
        // Sets the buttons right away, since the adapter may already be in delete mode when the
        // view is rebuilt.
        updateButtons()
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val loaderManager = LoaderManager.getInstance(this)
        loaderManager.initLoader(LOADER_ID_GEOFENCES, Bundle.EMPTY, GeofencesLoaderCallback(requireContext(), this))
        loaderManager.initLoader(LOADER_ID_ASSET_DEVICE_MAP, Bundle.EMPTY, AssetDeviceMapLoaderCallbacks(requireContext(), this))
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on every resume, so changes saved on the edit screen show on return.
        syncData(REQUEST_CODE_API_GET)
    }

    /**
     * In selection mode back leaves the selection instead of the screen.
     */
    override fun onBackPressed(): Boolean {
        if (adapter.isDeleteMode) {
            leaveDeleteMode()
            return true
        }
        return super.onBackPressed()
    }

    override fun syncData(requestCode: Int) {
        // The return comes before the when, so without an API client no request code runs, not
        // even those handed to super.
        val v2Api = getKoin().get<MojioClient>().v2Api ?: return
        when (requestCode) {
            REQUEST_CODE_API_GET -> {
                // The stored geofences are replaced; the loader shows them.
                v2Api.getGeofences().enqueue(DataPersistingCallback<ListResponse<Geofence>>(context, TAG, "GetGeofences").withDelete(Geofence::class.java))
            }
            REQUEST_CODE_API_DELETE -> {
                // A copy is taken because successful answers remove ids from the adapter's set
                // while calls are still pending.
                val ids = adapter.selectedGeofences.toList()
                // Nothing selected means no progress dialog and no calls.
                if (ids.isEmpty()) return
                dialogHelper?.showProgress(R.string.deleting)
                // The counter is set before any call is sent, so an early answer cannot bring it
                // to zero too soon.
                pendingDeletes = ids.size
                ids.forEach { id ->
                    v2Api.deleteGeofence(id).enqueue(object : Callback<MessageResponse> {
                        override fun onResponse(call: Call<MessageResponse>, response: Response<MessageResponse>) {
                            // Only successes leave the selection; failed ids stay selected.
                            if (response.isSuccessful) adapter.selectedGeofences.remove(id)
                            onDeleteDone()
                        }

                        // Failures count too, so the counter still reaches zero.
                        override fun onFailure(call: Call<MessageResponse>, t: Throwable) = onDeleteDone()
                    })
                }
            }
            else -> super.syncData(requestCode)
        }
    }

    private fun onDeleteDone() {
        // The decrement happens before the isAdded check, so the count stays right even after the
        // fragment is removed.
        pendingDeletes--
        if (pendingDeletes > 0 || !isAdded) return
        // An empty selection means every deletion succeeded.
        if (adapter.selectedGeofences.isEmpty()) {
            dialogHelper?.dismissProgress()
            leaveDeleteMode()
        } else {
            // The geofences that could not be deleted stay selected for another try.
            dialogHelper?.showRetryError(true, REQUEST_CODE_API_DELETE)
        }
        // The list is refreshed after the last answer, whether or not every deletion succeeded.
        syncData(REQUEST_CODE_API_GET)
    }

    override fun onGeofenceListLoaded(geofenceList: List<Geofence>?) {
        // Null is treated as an empty list.
        adapter.populateGeofenceList(geofenceList ?: emptyList())
        // Without geofences the intro is shown again.
        if (geofenceList.isNullOrEmpty()) {
            geofenceActivity?.launchIntroScreen()
        }
    }

    override fun onAssetDeviceMapLoaded(assetDeviceMap: AssetDeviceMap?, isFirstLoad: Boolean) {
        adapter.populateAssetList(assetDeviceMap?.assets ?: emptyList())
    }

    override fun onGeofenceClicked(geofence: Geofence) {
        geofence.id?.let { geofenceActivity?.onEditGeofence(it) }
    }

    override fun onGeofenceLongClicked(geofence: Geofence) {
        // The buttons are updated after a long tap, as it can start delete mode.
        updateButtons()
    }

    override fun onSelectionChanged() {
        updateButtons()
    }

    private fun leaveDeleteMode() {
        // The whole list is redrawn so that every row drops its selected look.
        adapter.isDeleteMode = false
        adapter.selectedGeofences.clear()
        adapter.notifyDataSetChanged()
        updateButtons()
    }

    private fun updateButtons() {
        // Returns when the view is not built yet, since the adapter can report changes before
        // that.
        if (!::deleteButton.isInitialized) return
        deleteButton.visibility = if (adapter.isDeleteMode) View.VISIBLE else View.GONE
        deleteButton.isEnabled = adapter.selectedGeofences.isNotEmpty()
        addButton.visibility = if (adapter.isDeleteMode) View.GONE else View.VISIBLE
    }

    companion object {
        private const val LOADER_ID_GEOFENCES = 0
        private const val LOADER_ID_ASSET_DEVICE_MAP = 1
        private const val REQUEST_CODE_API_GET = 0
        private const val REQUEST_CODE_API_DELETE = 1

        fun newInstance(): GeofenceListFragment = GeofenceListFragment()
    }
}
