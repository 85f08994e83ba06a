/*
 * Shows a vehicle's battery chart from stored aggregate rows and refreshes those rows from the
 * API. After the activity is created, a loader is started over the rows matched by
 * batterySelection, and then one aggregate request is sent. The request callback is given the same
 * selection through withDelete, so the rows it writes are the rows the loader reports to
 * onVehicleAggregateListLoaded, which draws either the data or an empty chart. A failed request
 * shows a network error tagged with REQUEST_CODE_AGGREGATES, the only code syncData acts on.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.overview.battery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.loader.app.LoaderManager
import io.moj.java.sdk.Query
import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.response.ListResponse
import io.moj.java.sdk.model.values.Aggregate
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.AggregateDataPersistingCallback
import io.moj.mobile.android.motion.data.callback.LoggingCallback
import io.moj.mobile.android.motion.data.loader.AggregationLoaderCallback
import io.moj.mobile.android.motion.data.model.VehicleAggregate
import io.moj.mobile.module.utility.android.common.TimeUtils
import io.moj.mobile.module.utility.android.io.db.Selection
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.util.UnitConversionManager
import org.koin.android.ext.android.get
import retrofit2.Call
import retrofit2.Response

/**
 * The battery voltage trend of a vehicle over the last two weeks, drawn by
 * [CarStatusBatteryChartPresenter] from the stored aggregates. The aggregates are fetched again
 * each time the screen opens; the chart follows the stored rows.
 */
class CarStatusBatteryDetailFragment : BaseFragment(), AggregationLoaderCallback.Listener {

    /**
     * The time span aggregates are fetched and stored for.
     */
    enum class Scope {
        /**
         * The only scope, passed to AggregateDataPersistingCallback along with the vehicle id and
         * measure.
         */
        WEEK
    }

    /**
     * Read lazily from the arguments newInstance sets. requireArguments throws when there are
     * none, and the cast fails when the entry is missing.
     */
    private val vehicle: Vehicle by lazy { requireArguments().getSerializable(EXTRA_VEHICLE) as Vehicle }
    /**
     * Not used here; it is handed unchanged to the chart presenter.
     */
    private val isZte: Boolean by lazy { requireArguments().getBoolean(EXTRA_IS_ZTE) }

    /**
     * Assigned in onCreateView. Loader results reach it only after onActivityCreated, which runs
     * later, so it is set by then.
     */
    private lateinit var chartPresenter: CarStatusBatteryChartPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_car_status_battery_detail, container, false)
        // The presenter draws into container_battery_chart and gets the unit converter from Koin.
        chartPresenter = CarStatusBatteryChartPresenter(
            view.findViewById(R.id.container_battery_chart), get<UnitConversionManager>(), isZte
        )
        activity?.setTitle(R.string.car_status_battery_title)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Bundle.EMPTY is enough because the row filter travels in the loader callback as
        // batterySelection().
        LoaderManager.getInstance(this).initLoader(
            LOADER_ID_AGGREGATES, Bundle.EMPTY,
            AggregationLoaderCallback.newInstance(requireContext(), batterySelection(), this)
        )
        // Runs each time onActivityCreated runs, so the rows are fetched again whenever the screen
        // is built.
        syncData(REQUEST_CODE_AGGREGATES)
    }

    override fun syncData(requestCode: Int) {
        // Any other request code is ignored, because this screen issues only one.
        if (requestCode != REQUEST_CODE_AGGREGATES) {
            return
        }
        val callback = AggregateDataPersistingCallback(
            vehicle.id,
            MEASURE_BATTERY,
            Scope.WEEK,
            requireContext(),
            object : LoggingCallback<ListResponse<Aggregate>>(context, TAG) {
                // Nothing is needed here, because the chart is updated through the loader and not
                // from this response.
                override fun onCallbackResponse(call: Call<ListResponse<Aggregate>>, response: Response<ListResponse<Aggregate>>) {
                    // The stored rows are replaced; the loader then delivers them to the chart.
                }

                override fun onCallbackFailure(call: Call<ListResponse<Aggregate>>, t: Throwable) {
                    // Tags the error with the request code that syncData accepts, so the same
                    // fetch can be asked for again.
                    dialogHelper?.showNetworkError(true, REQUEST_CODE_AGGREGATES)
                }
            }
        ).withDelete(batterySelection(), VehicleAggregate::class.java)
        // The window runs from the end of today back MINUS_BI_WEEK_FROM_NOW days to the end of
        // today, so today's readings are included.
        val query = Query()
            .since(TimeUtils.getEndOfToday().minusDays(CarStatusBatteryChartPresenter.MINUS_BI_WEEK_FROM_NOW).millis)
            .before(TimeUtils.getEndOfToday().millis)
        // When v2Api is null the safe call sends nothing, and the chart shows only what the loader
        // already has.
        get<MojioClient>().v2Api?.getAggregate(vehicle.id, MEASURE_BATTERY, query)?.enqueue(callback)
    }

    override fun onVehicleAggregateListLoaded(aggregations: List<VehicleAggregate>?) {
        // A null list and an empty list both give the empty chart.
        if (aggregations.isNullOrEmpty()) {
            chartPresenter.showEmptyChart()
        } else {
            chartPresenter.setBatteryData(aggregations, vehicle)
        }
    }

    /**
     * Matches rows by vehicle id and measure. It serves both the loader and the delete before
     * storing, so both always filter the same rows.
     */
    private fun batterySelection(): Selection =
        Selection.equals(VehicleAggregate.VEHICLE_ID, vehicle.id)
            .and(Selection.equals(VehicleAggregate.MEASURE, MEASURE_BATTERY))

    companion object {
        private val TAG = CarStatusBatteryDetailFragment::class.java.simpleName

        private const val EXTRA_VEHICLE = "EXTRA_VEHICLE"
        private const val EXTRA_IS_ZTE = "EXTRA_IS_ZTE"
        // Sent to the API as the measure name and matched against the stored MEASURE column.
        private const val MEASURE_BATTERY = "Battery"

        private const val LOADER_ID_AGGREGATES = 1
        // It shares the value 1 with the loader id, but request codes and loader ids are separate
        // namespaces.
        private const val REQUEST_CODE_AGGREGATES = 1

        fun newInstance(vehicle: Vehicle, isZte: Boolean): CarStatusBatteryDetailFragment =
            CarStatusBatteryDetailFragment().apply {
                // The vehicle is stored as a Serializable, which is how the lazy vehicle property
                // reads it back.
                arguments = bundleOf(EXTRA_VEHICLE to vehicle, EXTRA_IS_ZTE to isZte)
            }
    }
}
