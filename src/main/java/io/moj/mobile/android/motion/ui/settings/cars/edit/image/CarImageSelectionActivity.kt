package io.moj.mobile.android.motion.ui.settings.cars.edit.image

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.features.vehicles.photoPicker.CarPhotoPickerFragment
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.motion.base.util.setupActionBar

/**
 * Lets the user pick the picture of a vehicle (make, year, model and colour) from the vehicle
 * image catalogue.
 */
class CarImageSelectionActivity : AuthenticatedActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toolbar)

        findViewById<Toolbar>(R.id.toolbar)?.setupActionBar(this, true, R.string.car_image_selection_title)

        if (savedInstanceState == null) {
            val vehicleId = intent.getStringExtra(EXTRA_VEHICLE_ID)!!
            supportFragmentManager.beginTransaction()
                .replace(R.id.container_content, CarPhotoPickerFragment.newInstance(vehicleId, true))
                .commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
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

    companion object {
        private const val EXTRA_VEHICLE_ID = "EXTRA_VEHICLE_ID"

        fun newIntent(context: Context?, vehicleId: String?): Intent {
            return Intent(context, CarImageSelectionActivity::class.java).putExtra(EXTRA_VEHICLE_ID, vehicleId)
        }
    }
}
