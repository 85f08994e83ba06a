/*
 * Fills an already-inflated view tree with a repair shop's details: distance from an origin point,
 * a five-star rating in half-star steps, name, address, an amenities grid and a pager of photo/map
 * cards. The constructor looks up the views, sets up the two-column grid, and connects the pager
 * to its adapter and page indicator. setServiceDescription fills the shop fields and replaces the
 * card list. setDtcStateView reveals and fills the diagnostic-code section. That section is hidden
 * in init, and it is only shown when setDtcStateView gets a non-null value.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.repairpal.details

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.maps.model.LatLng

import io.moj.java.sdk.model.enums.DistanceUnit
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.widget.CirclePageIndicator
import io.moj.mobile.android.motion.util.LocationUtils
import io.moj.motion.base.map.MapMarkerUtils
import io.moj.mobile.android.motion.util.extension.getApp
import io.moj.mobile.module.utility.android.extension.resolveColorAttr
import io.moj.mobile.module.utility.android.os.ResourceUtils
import io.moj.motion.base.R as BaseR
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.ContentUtils
import io.moj.motion.base.util.MeasurementUnit
import io.moj.motion.base.util.UnitConversionManager
import io.moj.motion.data.model.repairpal.DtcDescription
import io.moj.motion.data.model.repairpal.ServiceDescription
import io.moj.motion.data.model.repairpal.toLatLng

import org.koin.android.ext.android.get

class RepairpalServiceDetailsPresenter(private val root: View, childFragmentManager: FragmentManager) {

    private val recycler: RecyclerView = root.findViewById(BaseR.id.recycler)
    /**
     * Entry i holds the image for img_star(i+1). Entries are nullable and each one is null-checked
     * before use, so a layout without some of the stars still binds.
     */
    private val star: Array<ImageView?> = arrayOf(root.findViewById(R.id.img_star1), root.findViewById(R.id.img_star2), root.findViewById(R.id.img_star3), root.findViewById(R.id.img_star4), root.findViewById(R.id.img_star5))
    private val distanceView by lazy { root.findViewById<TextView>(R.id.txt_distance) }
    private val address by lazy { root.findViewById<TextView>(R.id.txt_address) }
    private val votes by lazy { root.findViewById<TextView>(BaseR.id.txt_vote_amount) }
    private val name by lazy { root.findViewById<TextView>(R.id.txt_title) }

    private val containerAmenities by lazy { root.findViewById<View>(R.id.container_amenities) }
    private val dtcContainer by lazy { root.findViewById<View>(R.id.container_dtc_code) }
    private val dtcPrice by lazy { root.findViewById<TextView>(R.id.txt_dtc_price) }
    private val dtcDescription by lazy { root.findViewById<TextView>(R.id.txt_dtc_description) }
    private val detailsTextView by lazy { root.findViewById<TextView>(R.id.txt_details) }

    /**
     * The bubble marker bitmap is built once per presenter and shared by every map card. It may be
     * null.
     */
    private val mechanicPointMarker : Bitmap? = MapMarkerUtils.buildBubbleMarker(root.context,
        ContextCompat.getDrawable(root.context, R.drawable.ic_mechanic),
        root.context.resolveColorAttr(R.attr.statusTwoColor),
        MapMarkerUtils.IconSize.THUMB, 0.6f)

    @Suppress("UNCHECKED_CAST")
    private var cardList: List<PhotoMapCard>
        get() = cardsAdapter.cardList
        set(value) {
            cardsAdapter.cardList = value
        }

    /**
     * The callback shows the page indicator only when there are two or more cards. With zero or
     * one card it uses INVISIBLE, so the indicator keeps its layout space.
     */
    private val cardsAdapter = PhotoMapCardsPagerAdapter(childFragmentManager) { cards ->
        pageIndicator.visibility = if (cards.size > 1) View.VISIBLE else View.INVISIBLE
    }

    private val pageIndicator by lazy { root.findViewById<CirclePageIndicator>(R.id.page_indicator) }
    private val viewPager by lazy { root.findViewById<ViewPager>(R.id.pager) }

    init {
        val layoutManager = GridLayoutManager(root.context, 2)
        recycler.layoutManager = layoutManager

        dtcContainer.visibility = View.GONE;

        viewPager.adapter = cardsAdapter
        pageIndicator.setViewPager(viewPager)
        // Keeps up to five pages on each side of the current one alive while paging.
        viewPager.offscreenPageLimit = 5
    }

    fun setServiceDescription(serviceDescription: ServiceDescription,
                              origin: LatLng) {

        val context = root.context
        // The unit label comes from UnitConversionManager. The kilometre-or-mile conversion below
        // is chosen separately, from the MEASUREMENT_UNIT preference.
        val unitStr = context.getString(ContentUtils.getLabel(context.getApp().get<UnitConversionManager>().distanceUnit))


        val isMetric = Preference.MEASUREMENT_UNIT.getValue(context) == MeasurementUnit.METRIC.key
        if (serviceDescription.location == null) {
            distanceView.text = null
        } else if (isMetric) {
            val distanceBetween = LocationUtils.distanceBetween(serviceDescription.location!!.toLatLng(), origin)
            // The distance is treated as metres and rounded to whole metres before conversion. For
            // example, 1234.4 becomes 1234, then 1.234 km, then "1.23".
            val calcDistance = Math.round(distanceBetween).toFloat()
            val distFrom2decimals = String.format(
                ResourceUtils.getLocale(context), "%.2f",
                DistanceUnit.METERS.convertTo(DistanceUnit.KILOMETERS).convert(calcDistance))
            distanceView.text = context.getString(R.string.car_status_info_odometer_value_format, distFrom2decimals, unitStr)
        } else {
            val distanceBetween = LocationUtils.distanceBetween(serviceDescription.location!!.toLatLng(), origin)
            // The same rounding applies for miles. For example, 1609 m converts to about 1.00
            // mile.
            val calcDistance = Math.round(distanceBetween).toFloat()
            val distFrom2decimals = String.format(
                ResourceUtils.getLocale(context), "%.2f",
                DistanceUnit.METERS.convertTo(DistanceUnit.MILES).convert(calcDistance))
            distanceView.text = context.getString(R.string.car_status_info_odometer_value_format, distFrom2decimals, unitStr)
        }

        // The rating is counted in half-star units, and a null rating counts as 0. For example,
        // 3.7 gives round(7.4) = 7. Stars 0 to 2 need 2, 4 and 6 units, so they are full. Star 3
        // reaches 7 but not 8, so it is half. Star 4 is empty.
        val starsNumber = Math.round((serviceDescription.rating?: 0.0) * 2)

        for (i in star.indices) {
            if (starsNumber >= (i * 2) + 1) {
                star[i]?.setImageResource(if (starsNumber >= (i * 2) + 2) R.drawable.ic_star_black_24dp else R.drawable.ic_star_half_black_24dp)
            } else {
                star[i]?.setImageResource(R.drawable.ic_star_border_black_24dp)
            }
        }

        name.text = serviceDescription.name
        address.text = serviceDescription.displayAddress

        // When amenities exist, a fresh adapter is bound to the grid. When they are null, the
        // container is hidden.
        serviceDescription.amenities?.let {
            containerAmenities.visibility = View.VISIBLE
            recycler.adapter = AmenitiesAdapter(it)
            if (serviceDescription.amenities == null) {
                containerAmenities.visibility = View.GONE
            }
        } ?: run {
            containerAmenities.visibility = View.GONE
        }

        val cardList = arrayListOf<PhotoMapCard>()
      val serviceLocation = serviceDescription.location ?: run {
                    null
                }
        // A map card is added only when the location and both of its coordinates are present.
        // Otherwise the list stays empty.
        if (serviceLocation != null && serviceLocation.latitude != null && serviceLocation.longitude != null) {
            cardList.add(MapLocation(serviceLocation.toLatLng(), mechanicPointMarker))
        }

        // Assigns through the property, which hands the new list to the pager adapter.
        this.cardList = cardList
    }

    /**
     * A null argument does nothing, so the section keeps its current visibility and text.
     */
    fun setDtcStateView(dtcCode: DtcDescription?) {
        dtcCode?.let {
            dtcContainer.visibility = View.VISIBLE
            // The price comes from the first resolution only. If there is no resolution or price,
            // null is passed into the format string.
            dtcPrice.text = root.context.getString(R.string.repairpal_service_price, it.resolution?.firstOrNull()?.estimatedPrice)
            dtcDescription.text = root.context.getString(R.string.repairpal_service_dtc_description, it.code, it.description)

            detailsTextView.text = it.details
        }
    }

}
