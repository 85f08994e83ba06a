/*
 * Hosts CarPhotoPickerFragment for one vehicle, whose id must be in the starting intent. When the
 * picker reports a make, year and model, the activity asks the vehicles catalogue for its colour
 * variants and shows them in a dialog. The picked variant becomes a VehicleImage, which is put
 * into the shared VehiclesStorage container. The whole container is then serialised with Gson and
 * written as a user storage value, and the screen finishes only after that write succeeds. A
 * failed or empty catalogue lookup ends the screen with a toast instead.
 */
package io.moj.mobile.android.motion.ui.settings.cars.edit.image

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import io.moj.java.sdk.Resource
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.LoggingCallback
import io.moj.mobile.android.motion.data.callback.StorageUpdateDataPersistingCallback
import io.moj.mobile.android.motion.ui.features.vehicles.photoPicker.CarPhotoPickerFragment
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.motion.base.core.model.vehicles.VehicleSimpleDescription
import io.moj.motion.base.core.model.vehicles.VehiclesStorage
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.setupActionBar
import org.koin.android.ext.android.getKoin
import retrofit2.Call
import retrofit2.Response

/**
 * Lets the user pick the picture of a vehicle (make, year, model and colour) from the vehicle
 * image catalogue.
 */
class CarImageSelectionActivity : AuthenticatedActivity(), CarPhotoPickerFragment.OnVehicleSelectedListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toolbar)

        findViewById<Toolbar>(R.id.toolbar)?.setupActionBar(this, true, R.string.car_image_selection_title)

        // Only on a fresh start: after recreation the fragment manager restores the picker, and
        // replacing it would discard the restored state.
        if (savedInstanceState == null) {
            // Throws when the intent lacks the id; newIntent accepts a null id, so callers must
            // pass a real one.
            val vehicleId = intent.getStringExtra(EXTRA_VEHICLE_ID)!!
            supportFragmentManager.beginTransaction()
                .replace(R.id.container_content, CarPhotoPickerFragment.newInstance(vehicleId, true))
                .commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up behaves like back, returning to the screen that launched this one.
        onBackPressed()
        return true
    }

    /**
     * The catalogue has no picture for this vehicle, or could not be reached: the screen closes.
     */
    fun onVehicleImageNotFound() {
        Toast.makeText(this, R.string.car_image_selection_not_found, Toast.LENGTH_LONG).show()
        finish()
    }

    /**
     * The vehicle is chosen: its colours in the catalogue are offered, and the picture of the one
     * picked becomes the vehicle's image.
     */
    override fun onVehicleSelected(make: String, year: String, model: String) {
        // sfApi is asserted non-null, and the query takes year, model, make in that order, not
        // this method's parameter order.
        getKoin().get<MojioClient>().sfApi!!.vehicles(year, model, make).enqueue(object : LoggingCallback<List<VehicleSimpleDescription>>(this, TAG) {
            override fun onCallbackResponse(call: Call<List<VehicleSimpleDescription>>, response: Response<List<VehicleSimpleDescription>>) {
                val colors = response.body().orEmpty()
                // A 2xx answer with a null body counts as empty through orEmpty and ends the
                // screen, like a failed answer.
                if (!response.isSuccessful || colors.isEmpty()) return onVehicleImageNotFound()
                // Each label is the variant's colour name, or its oemColor when that is null.
                // Labels are mapped in the same order as colors, so `which` indexes the picked
                // variant directly.
                AlertDialog.Builder(this@CarImageSelectionActivity)
                    .setTitle(R.string.car_image_selection_color)
                    .setItems(colors.map { it.color ?: it.oemColor }.toTypedArray()) { _, which ->
                        saveImage(VehiclesStorage.Vehicle.VehicleImage().apply {
                            // Only the picture url and rgb come from the variant; make, model and
                            // year are the values the picker reported.
                            url = colors[which].url
                            hex = colors[which].rgb
                            this.make = make
                            this.model = model
                            this.year = year
                            isDataPreFilled = true
                        })
                    }
                    .show()
            }

            // A network failure ends the screen the same way an empty catalogue answer does.
            override fun onCallbackFailure(call: Call<List<VehicleSimpleDescription>>, t: Throwable) = onVehicleImageNotFound()
        })
    }

    /**
     * Keeps the picture in the vehicle's entry and writes the whole container to the user's
     * "Motion.Vehicles" storage value; the screen closes once it is saved.
     */
    private fun saveImage(image: VehiclesStorage.Vehicle.VehicleImage) {
        val vehicleId = intent.getStringExtra(EXTRA_VEHICLE_ID)
        // A vehicle with no stored entry gets a new one keyed by the intent's id, which may be
        // null.
        val entry = VehiclesStorage.getVehicle(vehicleId) ?: VehiclesStorage.Vehicle().also { it.vehicleId = vehicleId }
        entry.vehicleImage = image
        // The entry goes into the shared container before the upload, and the upload below sends
        // that container.
        VehiclesStorage.addVehicle(entry)
        // The whole container is serialised, so the written value covers every vehicle in it, not
        // just this one.
        val value = getKoin().get<Gson>().toJson(VehiclesStorage.container)
        // Written under the primary user's storage at STORAGE_KEY. The result first passes
        // StorageUpdateDataPersistingCallback with the same key, which wraps the logging callback.
        getKoin().get<MojioClient>().v1Api!!.updateStorage(Resource.USER.path, Preference.PRIMARY_USER.getValue(this), STORAGE_KEY, value)
            .enqueue(StorageUpdateDataPersistingCallback(this, STORAGE_KEY, object : LoggingCallback<String>(this, TAG) {
                override fun onCallbackResponse(call: Call<String>, response: Response<String>) {
                    // A non-2xx answer is routed to the failure path with the HTTP message, so the
                    // screen stays open and the user can pick a colour again.
                    if (response.isSuccessful) finish() else onCallbackFailure(call, Exception(response.message()))
                }

                override fun onCallbackFailure(call: Call<String>, t: Throwable) {
                    // Only a toast; the activity stays open after a failed write.
                    Toast.makeText(this@CarImageSelectionActivity, R.string.dialog_network_error_message, Toast.LENGTH_LONG).show()
                }
            }))
    }

    companion object {
        private val TAG = CarImageSelectionActivity::class.java.simpleName
        private const val STORAGE_KEY = "Motion.Vehicles"

        private const val EXTRA_VEHICLE_ID = "EXTRA_VEHICLE_ID"

        /**
         * The id extra may be null here, but onCreate requires it.
         */
        fun newIntent(context: Context?, vehicleId: String?): Intent {
            return Intent(context, CarImageSelectionActivity::class.java).putExtra(EXTRA_VEHICLE_ID, vehicleId)
        }
    }
}
