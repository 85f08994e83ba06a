/*
 * Shows the repair estimate for one diagnostic trouble code and the shops that do the repair near
 * a given location. onCreate sets up the toolbar and the estimate layout, then requests the
 * estimate from ServiceLinkApi within a 25 km radius. Success, an error reply and a transport
 * failure all end in showEstimate, with null meaning no estimate. showEstimate fills the empty
 * state and the DTC view, adds one tappable row per shop that has a location, and shows the first
 * shop in detail. Tapping a row shows that shop, with origin used for the map.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.repairpal

import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.maps.model.LatLng
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.features.vehicles.repairpal.details.RepairpalServiceDetailsPresenter
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.motion.base.util.setupActionBar
import io.moj.motion.data.api.ServiceLinkApi
import io.moj.motion.data.model.repairpal.RepairEstimate
import io.moj.motion.data.model.repairpal.ServiceDescription
import org.koin.android.ext.android.get
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The repair estimate for a diagnostic trouble code of a vehicle: the code's repair and its price,
 * and the shops near [EXTRA_LOCATION] that do it, the nearest shown in detail until another is
 * picked. A code with no estimate shows the empty state.
 */
class RepairpalActivity : AuthenticatedActivity() {

    private lateinit var presenter: RepairpalServiceDetailsPresenter
    /**
     * The search centre, kept so each shop shown later can be placed relative to it.
     */
    private lateinit var origin: LatLng

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toolbar)
        val toolbar = findViewById<Toolbar>(io.moj.motion.data.R.id.toolbar)
        // The DTC code is the toolbar subtitle under the fixed title.
        setupActionBar(toolbar, this, true, getString(R.string.repairpal_title), intent.getStringExtra(EXTRA_DTC_CODE))

        // With attachToRoot true, inflate returns the container itself, so the presenter looks up
        // its views within the container.
        val content = layoutInflater.inflate(R.layout.view_repairpal_estimate, findViewById(FRAGMENT_CONTAINER_RES_ID), true)
        presenter = RepairpalServiceDetailsPresenter(content, supportFragmentManager)
        // A missing location throws; newIntent always sets one.
        val location = intent.getParcelableExtra<Location>(EXTRA_LOCATION)!!
        origin = LatLng(location.latitude, location.longitude)

        // The DTC code is required and the VIN may be null. The call is asynchronous, so the
        // screen shows only the shell until a reply arrives.
        get<ServiceLinkApi>().getRepairEstimate(intent.getStringExtra(EXTRA_DTC_CODE)!!, intent.getStringExtra(EXTRA_VIN),
            location.latitude, location.longitude, SEARCH_RADIUS_KM).enqueue(object : Callback<RepairEstimate> {
            // A body is used only when the HTTP status is successful. Otherwise null shows the
            // empty state.
            override fun onResponse(call: Call<RepairEstimate>, response: Response<RepairEstimate>) =
                showEstimate(response.body()?.takeIf { response.isSuccessful })

            // A transport failure also shows the empty state. No error or retry is offered.
            override fun onFailure(call: Call<RepairEstimate>, t: Throwable) = showEstimate(null)
        })
    }

    private fun showEstimate(estimate: RepairEstimate?) {
        // The reply can arrive after the activity is destroyed, and then its views must not be
        // touched.
        if (isDestroyed) return
        val dtc = estimate?.dtc
        // The empty message depends on the DTC alone; shops can still be listed when the estimate
        // has no DTC.
        findViewById<View>(R.id.txt_empty).visibility = if (dtc == null) View.VISIBLE else View.GONE
        presenter.setDtcStateView(dtc)

        // A null estimate or null services gives an empty list. Shops without a location are
        // dropped, so they get neither a row nor the detail view.
        val shops = estimate?.services.orEmpty().filter { it.location != null }
        findViewById<View>(R.id.container_shops).visibility = if (shops.isEmpty()) View.GONE else View.VISIBLE
        val list = findViewById<LinearLayout>(R.id.container_shop_list)
        // Rows are appended without clearing the list, which relies on showEstimate running once
        // per activity instance.
        shops.forEach { shop ->
            list.addView(TextView(this).apply {
                text = getString(R.string.repairpal_shop_row, shop.name, shop.displayAddress)
                // The padding is in raw pixels, not dp.
                setPadding(0, 8, 0, 8)
                setOnClickListener { showShop(shop) }
            })
        }
        // The nearest shop is assumed to come first from the server. With no shops, the detail
        // view keeps its initial state.
        shops.firstOrNull()?.let { showShop(it) }
    }

    private fun showShop(shop: ServiceDescription) = presenter.setServiceDescription(shop, origin)

    companion object {
        private val FRAGMENT_CONTAINER_RES_ID = R.id.container_content
        // Kilometres, the same radius the repair shop list uses.
        private const val SEARCH_RADIUS_KM = 25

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
