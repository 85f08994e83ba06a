/*
 * Shows a vehicle overview with a swipeable pager of contextual cards and a status section, and
 * passes network results on to its model. onCreate builds an OverviewModel from the asset and
 * device ids in the arguments and registers it as a lifecycle observer, so the model exists before
 * any view or callback uses it. Results for trips, gas stations, VIN details, service schedule and
 * smart fuel are handed to that model. The model reports card data back through
 * onContextualCardDataUpdated, which pushes it into the shared HomeVM. HomeVM's card event then
 * refreshes the cards and feeds the presenter that draws the menu.
 */
package io.moj.mobile.android.motion.ui.features.common.overview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.viewpager.widget.ViewPager
import io.moj.java.sdk.logging.Log
import io.moj.java.sdk.model.Trip
import io.moj.java.sdk.model.response.ListResponse
import io.moj.java.sdk.model.values.VinDetails
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.callback.GasStationsCallback
import io.moj.mobile.android.motion.data.callback.GetServiceScheduleCallback
import io.moj.mobile.android.motion.data.callback.GetTripsCallback
import io.moj.mobile.android.motion.data.callback.GetVinDetailsCallback
import io.moj.mobile.android.motion.data.callback.SmartFuelCallback
import io.moj.mobile.android.motion.data.model.vehicles.VinRecord
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.GasStationsFilter
import io.moj.mobile.android.motion.ui.features.vehicles.overview.battery.CarStatusBatteryDetailFragment
import io.moj.mobile.android.motion.ui.features.vehicles.overview.dtc.DtcListFragment
import io.moj.mobile.android.motion.ui.features.vehicles.overview.fuel.SettingsFuelFragment
import io.moj.mobile.android.motion.ui.features.vehicles.overview.recalls.RecallsListFragment
import io.moj.mobile.android.motion.ui.features.vehicles.overview.wifi.SettingsWifiFragment
import io.moj.mobile.android.motion.ui.home.HomeVM
import io.moj.mobile.android.motion.ui.home.contextualcard.ContextualCardRefresher
import io.moj.mobile.android.motion.ui.home.contextualcard.ContextualCardsHolder
import io.moj.mobile.android.motion.ui.home.contextualcard.ContextualCardsHolder.Data
import io.moj.mobile.android.motion.ui.home.contextualcard.ContextualCardsPagerAdapter
import io.moj.mobile.android.motion.ui.home.contextualcard.card.ContextualCard
import io.moj.mobile.android.motion.ui.widget.CirclePageIndicator
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.core.BaseMVVMFragment
import io.moj.motion.base.core.model.ServiceSchedule
import io.moj.motion.base.core.model.opis.GasStation
import io.moj.motion.base.helper.isSmartFuelRecommendationSupported
import io.moj.motion.base.util.livedata.EventObserver
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import retrofit2.Call
import retrofit2.Response

/**
 * One instance acts as screen, menu listener, card holder, model listener and API listener, so the
 * presenter, model and refresher all call back into this same fragment.
 */
class OverviewFragment : BaseMVVMFragment<HomeVM>(),
    OverviewScreen,
    OverviewPresenter.OnOverviewMenuListener,
    ContextualCardsHolder,
    OverviewModel.OverviewListener,
    GetTripsCallback.Listener,
    GasStationsCallback.Listener,
    GetVinDetailsCallback.Listener,
    GetServiceScheduleCallback.Listener,
    SmartFuelCallback.Listener {

    /**
     * Koin's sharedViewModel scopes HomeVM to the host activity, so other fragments of that
     * activity see the same instance and the same events.
     */
    override val viewModel: HomeVM by sharedViewModel()

    companion object {
        private const val ARG_ASSET_ID = "ARG_ASSET_ID"
        private const val ARG_DEVICE_ID = "ARG_DEVICE_ID"
        private const val TAG_DIALOG_BLE_INTEGRATION_COMING_SOON = "TAG_DIALOG_BLE_INTEGRATION_COMING_SOON"
        val TAG: String = OverviewFragment::class.java.simpleName

        // deviceId may be null and is stored that way, but assetId must be set, because onCreate
        // reads it with a non-null assertion.
        fun newInstance(assetId: String, deviceId: String?): OverviewFragment {
            val args = Bundle().apply {
                putString(ARG_ASSET_ID, assetId)
                putString(ARG_DEVICE_ID, deviceId)
            }

            return OverviewFragment().apply {
                arguments = args
            }
        }
    }

    /**
     * The refresher gets this fragment as its card holder and is invoked on every contextual card
     * event in executeBindings.
     */
    private val contextualCardRefresher = ContextualCardRefresher(this)

    private lateinit var overviewPresenter: OverviewPresenter
    private lateinit var model: OverviewModel<OverviewFragment>
    private var contextCardSection: View? = null
    private var statusContainer: View? = null
    private lateinit var cardsAdapter: ContextualCardsPagerAdapter
    private var pageIndicator: CirclePageIndicator? = null
    private var pager: ViewPager? = null

    private var cardListBacking: List<ContextualCard> = ArrayList()
    /**
     * The getter reads from cardsAdapter, which is lateinit and set in onCreateView, so reading or
     * writing cardList before the view exists throws. The setter also hides the card section when
     * the list is empty.
     */
    override var cardList: List<ContextualCard>
        get() = cardsAdapter.cardList
        set(value) {
            cardsAdapter.cardList = value
            setContextualCardContainerVisibility(value.isNotEmpty())
            cardListBacking = value
        }

    override val ctx: Context?
        get() = context

    /**
     * Delegates to the model created in onCreate, so access before onCreate throws on the
     * uninitialized lateinit.
     */
    override var data: Data?
        get() {
            return model.data
        }
        set(value) {
            model.data = value
        }

    /**
     * Captures the filter object current at construction; onResume compares it by reference to
     * notice that another screen selected a different filter.
     */
    private var contextualCardGasStationsFilter =
        GasStationsFilter.selectedFilter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when the fragment was not created with arguments, so instances
        // should come from newInstance.
        val arguments = requireArguments()
        val assetPair = Pair(arguments.getString(ARG_ASSET_ID)!!, arguments.getString(ARG_DEVICE_ID)
        )
        model = OverviewModel(this, assetPair)
        // Registering the model lets it react to this fragment's lifecycle without the fragment
        // forwarding each event.
        lifecycle.addObserver(model)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_overview, container, false)
        contextCardSection = view.findViewById(io.moj.motion.base.R.id.container_anchored_view)
        statusContainer = view.findViewById(R.id.status_container)
        overviewPresenter = OverviewPresenter(view, this)
        pageIndicator = view.findViewById(R.id.contextual_cards_page_indicator)
        // The callback shows the page indicator only for two or more cards, so a single card hides
        // it and so do zero.
        cardsAdapter = ContextualCardsPagerAdapter(childFragmentManager) { cards ->
            pageIndicator?.visibility = if (cards.size > 1) View.VISIBLE else View.GONE
        }
        pager = view.findViewById(io.moj.mobile.android.motion.generic.R.id.contextual_cards_pager)
        pager?.adapter = cardsAdapter
        pager?.let { pageIndicator?.setViewPager(it) }
        // Keeps up to five pages on each side of the current one alive in the ViewPager.
        pager?.offscreenPageLimit = 5
        return view
    }

    override fun executeBindings(viewModel: HomeVM) {
        super.executeBindings(viewModel)
        // Each event invokes the refresher before the visibility checks read cardList; a null
        // payload only triggers the refresh.
        viewModel.getContextualCardDataEvent().observe(viewLifecycleOwner, EventObserver { data ->
            contextualCardRefresher.invoke()
            if (data != null) {
                setContextualCardContainerVisibility(cardList.isNotEmpty())
                // The status section and the card section both follow whether any card exists.
                statusContainer?.isVisible = cardList.isNotEmpty()
                // currentAsset is a pair that is split into its two parts for the presenter,
                // together with the service schedule.
                overviewPresenter.setData(data.currentAsset.first, data.currentAsset.second, data.serviceSchedule)
            }
        })
    }

    private fun setContextualCardContainerVisibility(visible: Boolean) {
        contextCardSection?.isVisible = visible
    }

    override fun onResume() {
        super.onResume()
        // The smart fuel sync runs only with an attached context and supported smart-fuel
        // recommendations.
        if (isInAppFlagForTask(0)) model.sync(OverviewModel.SERVICE_SCHEDULE)
        val context = context
        if (context != null && isSmartFuelRecommendationSupported(context)) {
            model.sync(OverviewModel.SMART_FUEL)
        }
        // The check uses reference inequality, so any new filter object triggers a gas station
        // update even if its content matches. Storing the new object afterwards keeps the next
        // resume from refetching.
        if (contextualCardGasStationsFilter !== GasStationsFilter.selectedFilter) {
            model.updateGasStations()
            contextualCardGasStationsFilter = GasStationsFilter.selectedFilter
        }
    }

    override fun onAssetChanged(assetId: String, deviceId: String?) {
        // Switching to the asset already shown is a no-op, so no reload happens and the pager
        // keeps its current page.
        if (assetId == model.assetDeviceIds.first) return
        // Writing the new ids into the arguments means a recreated fragment rebuilds its model for
        // the current asset rather than the original one.
        arguments?.let { args ->
            args.putString(ARG_ASSET_ID, assetId)
            args.putString(ARG_DEVICE_ID, deviceId)
        }
        model.onAssetChanged(assetId, deviceId)
        // Returns to the first card because the old position may not exist for the new asset's
        // cards.
        pager?.setCurrentItem(0)
    }

    override fun onTripCompleted(vehicleId: String) {
        model.onTripCompleted(vehicleId)
    }

    override fun onPanelExpanded() {
        overviewPresenter.onOverviewExpanded()
    }

    override fun onContextualCardDataUpdated(data: Data) {
        viewModel.contextualCardDataUpdate(data)
    }

    override fun onVinRecordUpdated(vinData: VinRecord?) {
        overviewPresenter.setVinRecord(vinData)
    }

    /**
     * Overview Menu Items Callback
     * @param intent onClick destination
     */
    override fun onCarOverviewClicked(intent: Intent?) {
        // Clicks that arrive while the fragment is not resumed are dropped; a null intent is
        // neither tracked nor started.
        if (!isResumed) return
        if (intent != null) {
            trackCarOverviewClickEvent(intent)
            startActivity(intent)
        }
    }

    override fun onOverviewReady() {
        viewModel.setOverviewReady()
    }

    private fun trackCarOverviewClickEvent(intent: Intent) {
        // The extra holds a fully qualified class name; names that match none of the five detail
        // screens, or a missing extra, record no event.
        val fragmentName = intent.getStringExtra("EXTRA_FRAGMENT_NAME")
        when (fragmentName) {
            SettingsWifiFragment::class.java.name -> {
                trackEvent(Event.CAR_OVERVIEW_HOTSPOT_TAPPED)
            }
            CarStatusBatteryDetailFragment::class.java.name -> {
                trackEvent(Event.CAR_OVERVIEW_BATTERY_TAPPED)
            }
            DtcListFragment::class.java.name -> {
                trackEvent(Event.CAR_OVERVIEW_DTC_TAPPED)
            }
            SettingsFuelFragment::class.java.name -> {
                trackEvent(Event.CAR_OVERVIEW_FUEL_TAPPED)
            }
            RecallsListFragment::class.java.name -> {
                trackEvent(Event.CAR_OVERVIEW_RECALLS_TAPPED)
            }
        }
    }

    /**
     * The trip, gas station, VIN and smart fuel success callbacks, and the trip and VIN error
     * callbacks, hand their arguments to the model unchanged.
     */
    override fun onApiGetTripsSuccess(trips: List<Trip>?) {
        model.onApiGetTripsSuccess(trips)
    }

    override fun onApiGetTripsError(call: Call<ListResponse<Trip>>?, response: Response<ListResponse<Trip>>?) {
        model.onApiGetTripsError(call, response)
    }

    override fun onGasStationsSuccess(gasStations: List<GasStation>) {
        model.onGasStationsSuccess(gasStations)
    }

    override fun onGasStationsError(call: Call<List<List<GasStation>>?>?, response: Response<List<List<GasStation>>?>?) {
        // Gas station failures are only logged and never reach the model.
        Log.w(TAG, "Gas Stations Service isn't ready")
    }

    override fun onApiGetVinDetailsSuccess(vinDetails: VinDetails?) {
        model.onApiGetVinDetailsSuccess(vinDetails)
    }

    override fun onApiGetVinDetailsError(call: Call<VinDetails>, response: Response<VinDetails>) {
        model.onApiGetVinDetailsError(call, response)
    }

    override fun onApiGetServiceScheduleSuccess(serviceSchedule: ServiceSchedule?) {
        model.onApiGetServiceScheduleSuccess(serviceSchedule)
    }

    /**
     * Service schedule failures are not passed on to the model.
     */
    override fun onApiGetServiceScheduleError(
        call: Call<ServiceSchedule?>?,
        response: Response<ServiceSchedule?>?
    ) {
    }

    override fun onSmartFuelSuccess(gasStations: GasStation?) {
        model.onSmartFuelSuccess(gasStations)
    }

    /**
     * Smart fuel failures are not passed on to the model either.
     */
    override fun onSmartFuelError(
        call: Call<GasStation>,
        response: Response<GasStation>
    ) {

    }
}
