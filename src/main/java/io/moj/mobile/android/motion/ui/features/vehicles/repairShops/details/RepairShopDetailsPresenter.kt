/*
 * Binds one repair shop's data into an already inflated details view. The constructor looks up the
 * child views and builds the map pin bitmap. It also sets up a two-column amenities grid and a
 * photo/map pager whose page indicator follows the adapter's item count. setShopInfo then fills
 * every section from a RepairShopDetails and a RepairShop and finishes by handing the assembled
 * card list to the pager adapter through cardList. The constructor must run first, since
 * setShopInfo writes into the views and adapter it stores.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.repairShops.details

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.i18n.phonenumbers.NumberParseException

import io.moj.java.sdk.model.enums.DistanceUnit
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.features.vehicles.repairpal.details.AmenitiesAdapter
import io.moj.mobile.android.motion.ui.features.vehicles.repairpal.details.MapLocation
import io.moj.mobile.android.motion.ui.features.vehicles.repairpal.details.PhotoMapCard
import io.moj.mobile.android.motion.ui.features.vehicles.repairpal.details.PhotoMapCardsPagerAdapter
import io.moj.mobile.android.motion.ui.features.vehicles.repairpal.details.PhotoURL
import io.moj.mobile.android.motion.ui.widget.CirclePageIndicator
import io.moj.motion.base.map.MapMarkerUtils
import io.moj.mobile.android.motion.util.extension.app
import io.moj.mobile.module.utility.android.os.ResourceUtils
import io.moj.mobile.module.utility.android.validation.PhoneUtils
import io.moj.motion.base.R as BaseR
import io.moj.motion.base.util.UnitConversionManager
import io.moj.motion.data.model.repairshops.Days
import io.moj.motion.data.model.repairshops.RepairShop
import io.moj.motion.data.model.repairshops.RepairShopDetails
import io.moj.motion.data.model.repairshops.WorkingHours

import java.text.DateFormat
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Collections

import kotlin.math.roundToInt

import org.koin.android.ext.android.get

class RepairShopDetailsPresenter(private val root: View, childFragmentManager: FragmentManager, clicklistener: View.OnClickListener) {

    /**
     * Both formats are shared by all presenter instances and are created only on first use, so the
     * time format is built the first time a schedule with complete hours is generated.
     */
    companion object {
        private val distanceFormat: DecimalFormat by lazy {
            createDistanceFormat()
        }
        private val timeFormat: DateFormat by lazy {
            createTimeFormat()
        }
    }

    private var cardsAdapter: PhotoMapCardsPagerAdapter
    private var recycler: RecyclerView
    private val workingDaysRecyclerView: RecyclerView
    private val shopNameTextView: TextView
    private val ratingStars: Array<ImageView>
    private val votesTextView: TextView
    private val addressTextView: TextView
    private val distanceTextView: TextView
    private val phoneTextView: TextView
    private val phoneCallButton: Button
    private val ratingLayout: View
    /**
     * Built once per presenter from the selected mechanic pin drawable and passed into every
     * MapLocation card; it is nullable and is handed on as is.
     */
    private val marker: Bitmap?
    private val containerAmenities: View

    /**
     * Reads and writes go straight to the pager adapter's list, so assigning here replaces what
     * the pager shows.
     */
    private var cardList: List<PhotoMapCard>
        get() = cardsAdapter.cardList
        set(value) {
            cardsAdapter.cardList = value
        }


    init {
        this.recycler = root.findViewById(BaseR.id.recycler)
        this.workingDaysRecyclerView = root.findViewById(R.id.workingDayRecyclerView)
        this.shopNameTextView = root.findViewById(R.id.txt_title)
        // Stars are kept in display order; star at index i covers the half-star steps 2i+1 and
        // 2i+2 used in setShopInfo.
        this.ratingStars = arrayOf(                root.findViewById(R.id.img_star1), root.findViewById(R.id.img_star2), root.findViewById(R.id.img_star3), root.findViewById(R.id.img_star4), root.findViewById(R.id.img_star5))
        this.votesTextView = root.findViewById(BaseR.id.txt_vote_amount)
        this.addressTextView = root.findViewById(R.id.txt_address)
        this.distanceTextView = root.findViewById(R.id.txt_distance)
        this.phoneTextView = root.findViewById(R.id.txt_phone)
        this.phoneCallButton = root.findViewById(R.id.btn_call_to_schedule)
        this.ratingLayout = root.findViewById(R.id.stars_layout)
        this.marker = MapMarkerUtils.buildRepairShopBubbleMarker(ContextCompat.getDrawable(root.context, R.drawable.ic_mechanic_pin_selected))
        this.containerAmenities = root.findViewById(R.id.container_amenities)

        recycler.layoutManager = GridLayoutManager(root.context, 2)
        phoneCallButton.setOnClickListener(clicklistener)

        val indicator = root.findViewById<CirclePageIndicator>(R.id.page_indicator)
        // The adapter reports its items through this callback: the indicator shows only for two or
        // more cards, and INVISIBLE keeps its layout space when hidden.
        cardsAdapter =  PhotoMapCardsPagerAdapter(childFragmentManager) { items -> indicator.visibility = if (items.size > 1) View.VISIBLE else View.INVISIBLE  }
        val pager = root.findViewById<ViewPager>(R.id.pager)
        pager.adapter = cardsAdapter
        indicator.setViewPager(pager)
        // Keeps up to five pages on each side of the current one alive instead of recreating them
        // while swiping.
        pager.offscreenPageLimit = 5
    }

    fun setShopInfo(shopDetails: RepairShopDetails, repairShop: RepairShop) {
        val context = root.context

        shopNameTextView.text = repairShop.name
        addressTextView.text = repairShop.address
        // A missing distance is shown as zero rather than hiding the field.
        distanceTextView.text = (repairShop.distance ?: 0.0).getFormattedDistance(context)

        if (repairShop.averageRating == null) {
            ratingLayout.visibility = View.GONE
        } else {
            val averageRating = repairShop.averageRating
            // Rating in half-star steps
            val num = ((averageRating ?: 0.0) * 2).roundToInt()
            // Example: an average of 3.7 gives num 7, so stars 0 to 2 are full (num at least 2, 4
            // and 6), star 3 is half (7 but not 8) and star 4 is an empty border.
            for (i in ratingStars.indices) {
                if (num >= (i * 2) + 1) {
                    ratingStars[i].setImageResource(
                            if (num >= (i * 2) + 2) {
                                R.drawable.ic_star_black_24dp
                            } else {
                                R.drawable.ic_star_half_black_24dp
                            }
                    )
                } else {
                    ratingStars[i].setImageResource(R.drawable.ic_star_border_black_24dp)
                }
            }
            // The vote count is set only when a rating exists; a null count shows as 0.
            votesTextView.text = context.getString(R.string.repair_shops_rating_count, repairShop.ratingCount ?: 0)
        }

        // If the number cannot be parsed for the device locale, the raw phone string is shown
        // instead; a null phone leaves the text null.
        try {
            phoneTextView.text = shopDetails.phone?.run {
                PhoneUtils.formatFriendly(this, ResourceUtils.getLocale(context))
            }
        } catch (e: NumberParseException) {
            phoneTextView.text = shopDetails.phone
        }

        // A non-null amenities collection shows the section even when it is empty; only null hides
        // it.
        shopDetails.amenities?.let { amenities ->
            containerAmenities.visibility = View.VISIBLE
            recycler.adapter = AmenitiesAdapter(amenities.toList())
        } ?: run {
            containerAmenities.visibility = View.GONE
        }

        // The hours section is touched only when hours exist; otherwise its visibility stays as
        // the layout or an earlier call left it.
        shopDetails.openingHours?.hours?.let { hours ->
            workingDaysRecyclerView.visibility = View.VISIBLE

            workingDaysRecyclerView.layoutManager = LinearLayoutManager(context)
            workingDaysRecyclerView.adapter = WorkingDaysAdapter(generateSchedule(hours))
        }

        // Card order is fixed: background photo first, then the pictures in their given order,
        // then the map last.
        val list = mutableListOf<PhotoMapCard>()
        shopDetails.backgroundUrl?.let {
            list.add(PhotoURL(it, 1.0f, 0.0f, 0.0f, 0.0f))
        }

        shopDetails.pictureUrls?.forEach {
            list.add(PhotoURL(it, 1.0f, 0.0f, 0.0f, 0.0f))
        }

        // Shops without coordinates get no map card.
        repairShop.toLatLng()?.let { latLng ->
            list.add(MapLocation(latLng, marker, repairShop.address, true, false))
        }

        cardList = list
    }

    private fun generateSchedule(hours: ArrayList<WorkingHours>): List<WorkingDaysAdapter.DayItemViewData> {
        // asList wraps the fresh array from values(), so the rotate below reorders it in place.
        val days: List<Days> = Days.values().asList()

        // Rotating by one moves the last Days constant to the front. For example, Monday to Sunday
        // would become Sunday to Saturday when the flag is false.
        if (!root.context.resources.getBoolean(R.bool.repair_shop_hours_of_operation_starts_on_monday)) {
            Collections.rotate(days, 1)
        }

        return days.map { day ->
            var time: String? = null
            // Only the first entry for a day is used; a day with no entry gets a null time.
            val dayHours = hours.firstOrNull { it.dayOfWeek == day }
            // A time range is built only when both from and to are present; otherwise the row gets
            // a null time.
            if (arrayOf(dayHours?.from, dayHours?.to).all { it != null }) {
                time = root.context.getString(R.string.repair_shops_working_hours_format, dayHours?.from?.format(timeFormat), dayHours?.to?.format(timeFormat))
            }
            WorkingDaysAdapter.DayItemViewData(root.context.getString(day.displayStrResId), time)
        }
    }

    private fun Double.getFormattedDistance(context: Context): String {
        // The unit comes from the Koin-provided UnitConversionManager; any unit other than miles
        // is labelled as kilometres.
        val distanceUnit = context.app.get<UnitConversionManager>().distanceUnit
        val strDistanceUnit = if (distanceUnit == DistanceUnit.MILES) {
            context.getString(R.string.mi)
        } else {
            context.getString(R.string.km)
        }

        // The result is a bullet, two spaces, the number formatted by the shared distance format,
        // then the unit label.
        return "\u2022  ${distanceFormat.format(this)} $strDistanceUnit"
    }
}
