/*
 * Fills a gas-station detail view from a GasStation and wires up its phone and directions buttons.
 * The constructor looks up the child views once and attaches a ViewPager to a card adapter. Each
 * setGasStationDescription call stores the station, fills the text fields and fuel rows, and
 * replaces the pager's cards. getGasStationIntoHistory reads the stored station together with the
 * texts that call displayed.
 */
package io.moj.mobile.android.motion.ui.quick_stop

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.maps.model.LatLng

import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.shared.addressPicker.HistoryGasStation
import io.moj.mobile.android.motion.ui.widget.CirclePageIndicator
import io.moj.mobile.android.motion.util.extension.startIntentForMapActivity
import io.moj.mobile.module.utility.android.common.TimeUtils
import io.moj.motion.base.core.model.opis.GasStation
import io.moj.motion.base.util.ContentUtils

class GasStationPresenter(
  private val root: View,
  childFragmentManager: FragmentManager,
  private val listener: Listener
) {
  /**
   * Stays null until setGasStationDescription runs, so getGasStationIntoHistory returns null
   * before then and the directions click does nothing.
   */
  private var gasStation: GasStation? = null
  private val distanceView: TextView = root.findViewById(R.id.txt_distance)
  private val name: TextView = root.findViewById(R.id.txt_title)
  private val address: TextView = root.findViewById(R.id.txt_address)
  private val address2: TextView = root.findViewById(R.id.txt_address2)
  private val containerAnchoredView: View = root.findViewById(io.moj.motion.base.R.id.container_anchored_view)
  private val pageIndicator: CirclePageIndicator = root.findViewById(R.id.page_indicator)

  /**
   * The card-update callback is empty, so replacing the cards has no effect beyond the adapter
   * itself.
   */
  private val cardsAdapter = RepairpalServiceCardsPagerAdapter(childFragmentManager) { }

  /**
   * Delegates to the adapter's property: assigning here runs the adapter setter, and reading
   * returns the adapter's list.
   */
  private var cardList: List<GasStationCard> by cardsAdapter::cardList

  init {
    val imageViewPager: ViewPager = root.findViewById(R.id.pager)
    imageViewPager.adapter = cardsAdapter
    pageIndicator.setViewPager(imageViewPager)
    // Keeps up to two pages on each side of the current one alive instead of rebuilding them on
    // swipe.
    imageViewPager.offscreenPageLimit = 2
  }

  fun setGasStationDescription(station: GasStation) {
    val context = root.context
    this.gasStation = station

    // One decimal place in the default locale, followed by the mi string; for example 2.345 gives
    // "2.3" plus that unit. A null distance clears the text.
    distanceView.text = station.distanceToStation?.let { "${String.format("%.1f", it)} ${context.getString(R.string.mi)}" }

    this.name.text = root.resources.getString(R.string.gas_station_details_title, station.stationName)
    this.address.text = station.address1
    this.address.text = station.address1?.plus(",")

    // Shows "Austin, TX" for city "Austin" and state "TX". If either is null or empty, the line is
    // blank.
    this.address2.text = if (!station.city.isNullOrEmpty() && !station.state.isNullOrEmpty())
      "${station.city}, ${station.state ?: ""}"
    else
      ""

    // The phone row is shown and clickable only for a non-null, non-empty number; otherwise it is
    // removed from layout with GONE.
    root.findViewById<TextView>(R.id.txt_phone).run {
      station.phone?.takeUnless { it.isEmpty() }?.let {
        text = it
        setOnClickListener {
          listener.callPhone()
        }
        visibility = View.VISIBLE
      } ?: run {
        visibility = View.GONE
      }
    }

    // Each fuel grade uses the same row layout, filled with its own label, price and price date.
    root.findViewById<View>(R.id.premium_gas_item).showGasStationItem(root.resources.getString(R.string.gas_stations_sort_filter_premium),
                                                                      station.premiumPrice,
                                                                      station.premiumDate)
    root.findViewById<View>(R.id.regular_gas_item).showGasStationItem(root.resources.getString(R.string.gas_stations_sort_filter_regular),
                                                                      station.unleadedPrice,
                                                                      station.unleadedDate)
    root.findViewById<View>(R.id.midgrade_gas_item).showGasStationItem(root.resources.getString(R.string.gas_stations_sort_filter_midgrade),
                                                                       station.midGradePrice,
                                                                       station.midGradeDate)

    root.findViewById<View>(R.id.diesel_item).showGasStationItem(root.resources.getString(R.string.gas_stations_sort_filter_diesel),
                                                                 station.dieselPrice,
                                                                 station.dieselDate)

    // At most one card is built: a map location, and only when both coordinates are present.
    val serviceCardList = arrayListOf<GasStationCard>()

    if (station.latitude != null && station.longitude != null) {
      LatLng(station.latitude!!, station.longitude!!).run {
        serviceCardList.add(io.moj.mobile.android.motion.ui.quick_stop.Location(this))
      }
    }

    cardList = serviceCardList

    // With no cards, neither view's visibility is changed. The indicator stays INVISIBLE, keeping
    // its space, for a single card.
    if (cardList.isNotEmpty()) {
      containerAnchoredView.visibility = View.VISIBLE
      pageIndicator.visibility = if (cardList.size > 1) View.VISIBLE else View.INVISIBLE
    }

    // Reads the stored station when clicked, not when the listener is set, and searches the map by
    // the address line without coordinates.
    root.findViewById<View>(R.id.btn_directions).setOnClickListener {
      this.gasStation?.address1?.let {
        val navigationIntent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=${Uri.encode(it)}"))

        context?.startIntentForMapActivity(navigationIntent, GasStationDetailsFragment.TAG)
      }
    }
  }

  private fun View.showGasStationItem(stationType: String,
                                      gasPrice: Float,
                                      date: Long) {
    // Only a nonzero price makes the row visible and fills it. A zero price leaves the row's
    // visibility and texts as they were.
    if (gasPrice != 0f) {
      visibility = View.VISIBLE
      findViewById<TextView>(R.id.gas_station_type_tv).text = stationType

      findViewById<TextView>(R.id.price_text_view).text =
        ContentUtils.getFormattedDollarSignPrice(gasPrice)
      findViewById<TextView>(R.id.date_text_view).text =
        TimeUtils.getRelativeTimeSpanString(context, date)
    }
  }

  /**
   * Uses the displayed title and address texts, so the address carries the trailing comma added
   * when the station was set.
   */
  fun getGasStationIntoHistory(): HistoryGasStation? {
    return gasStation?.let { HistoryGasStation(it, name.text.toString(), address.text.toString(), null) }
  }

  interface Listener {
    fun callPhone()
  }
}
