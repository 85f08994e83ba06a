package io.moj.mobile.android.motion.ui.features.vehicles.repairpal

import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.shared.WebViewFragment
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.motion.base.util.setupActionBar

/**
 * The repair estimate for a diagnostic trouble code of a vehicle, with shops near [EXTRA_LOCATION]
 * that can fix it, shown from the RepairPal estimate page.
 */
class RepairpalActivity : AuthenticatedActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toolbar)
        val toolbar = findViewById<Toolbar>(io.moj.motion.data.R.id.toolbar)
        setupActionBar(toolbar, this, true, getString(R.string.repairpal_title), intent.getStringExtra(EXTRA_DTC_CODE))

        if (savedInstanceState == null) {
            addFragment(FRAGMENT_CONTAINER_RES_ID, WebViewFragment.newInstance(estimateUrl(), true), false, false)
        }
    }

    private fun estimateUrl(): String {
        val location = intent.getParcelableExtra<Location>(EXTRA_LOCATION)
        return Uri.parse(getString(R.string.repairpal_estimate_url)).buildUpon()
            .appendQueryParameter("code", intent.getStringExtra(EXTRA_DTC_CODE))
            .appendQueryParameter("vin", intent.getStringExtra(EXTRA_VIN))
            .apply {
                location?.let {
                    appendQueryParameter("latitude", it.latitude.toString())
                    appendQueryParameter("longitude", it.longitude.toString())
                }
            }
            .build()
            .toString()
    }

    companion object {
        private val FRAGMENT_CONTAINER_RES_ID = R.id.container_content

        private const val EXTRA_VEHICLE_ID = "EXTRA_VEHICLE_ID"
        private const val EXTRA_DTC_CODE = "EXTRA_DTC_CODE"
        private const val EXTRA_VIN = "EXTRA_VIN"
        private const val EXTRA_LOCATION = "EXTRA_LOCATION"
        private const val EXTRA_IMEI = "EXTRA_IMEI"

        /**
         * [location] is where the vehicle is; shops are looked for around it.
         */
        fun newIntent(
            context: Context,
            vehicleId: String,
            dtcCode: String,
            vin: String,
            location: Location,
            imei: String?
        ): Intent = Intent(context, RepairpalActivity::class.java)
            .putExtra(EXTRA_VEHICLE_ID, vehicleId)
            .putExtra(EXTRA_DTC_CODE, dtcCode)
            .putExtra(EXTRA_VIN, vin)
            .putExtra(EXTRA_LOCATION, location)
            .putExtra(EXTRA_IMEI, imei)
    }
}
