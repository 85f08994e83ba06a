/*
 * Shows the filtered timeline for one vehicle and lets the user export it. The vehicle id and
 * creation time come in through the fragment arguments and are used to build a
 * TimelineHomeViewModel from the "filter" Koin scope. The toolbar subtitle shows the filter's
 * start and end dates. onCreateView wires the recycler adapter, the footer buttons and a scroll
 * paginator, then starts a full load. executeBindings observes the filtered items, the export
 * responses and the refresh flag, and updates the list and the two footer buttons from them. The
 * export button opens a three-option sheet whose callbacks export as XLS, CSV or PDF, passing
 * whether the stored measurement unit is metric.
 */
package io.moj.motion.timeline.view.fragment

import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import com.google.android.material.snackbar.Snackbar
import io.moj.java.sdk.model.Vehicle
import io.moj.motion.base.core.BaseMVVMFragment
import io.moj.mobile.android.motion.ui.shared.ThemedSnackbar
import io.moj.motion.base.core.model.ExportFormat
import io.moj.mobile.android.motion.ui.shared.AlertDialogFragment
import io.moj.mobile.android.motion.ui.shared.ThreeOptionBottomSheetFragment
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.MeasurementUnit
import io.moj.motion.base.util.ResponseType
import io.moj.motion.base.util.livedata.EventObserver
import io.moj.motion.data.cache.timeline.TimelineItem
import io.moj.motion.timeline.R
import io.moj.motion.timeline.databinding.FragmentTimelineFilterResultsBinding
import io.moj.motion.timeline.di.TIMELINE_QUALIFIER
import io.moj.motion.timeline.util.TimelineIntentCreator
import io.moj.motion.timeline.view.BizExpensingPagingFooterScrollListener
import io.moj.motion.timeline.view.activities.TimelineFilterActivity
import io.moj.motion.timeline.view.adapterdelegate.BizExpensingTimelinePagerAdapter
import io.moj.motion.timeline.viewmodel.TimelineHomeViewModel
import org.joda.time.DateTime
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import java.util.Locale

/**
 * Implements OnDeviceOptionListener so the export bottom sheet can report the chosen format back
 * to this fragment.
 */
class TimelineFilterResultsFragment : BaseMVVMFragment<TimelineHomeViewModel>(),
    ThreeOptionBottomSheetFragment.OnDeviceOptionListener {
    // for intent
    private val intentCreator: TimelineIntentCreator by inject()

    // pager interface for items
    private lateinit var adapterDelegate: BizExpensingTimelinePagerAdapter

    // pager listener that loads further pages
    private lateinit var paginator: BizExpensingPagingFooterScrollListener
    // view model from the "filter" koin scope, created with the vehicle id
    // and the vehicle's creation day at midnight
    override val viewModel: TimelineHomeViewModel by lazy {
        // getOrCreateScope reuses an open scope with the id "filter" if one exists, so this
        // fragment shares that scope with anything else that opened it.
        val scope = getKoin().getOrCreateScope("filter", TIMELINE_QUALIFIER)
        scope.get<TimelineHomeViewModel> {
            // Joda's DateTime(long) uses the default time zone, and withTime(0, 0, 0, 0) truncates
            // to the start of that day, so a creation time of 14:35 becomes 00:00 on the same
            // date.
            val timeStamp: DateTime = DateTime(requireArguments().getLong(ARG_VEHICLE_CREATE_TIME))
                .withTime(0, 0, 0, 0)
            // The parameter order is the vehicle id, then the midnight millis. requireArguments
            // throws if the fragment has no arguments, so it must be built with newInstance or
            // given newArgument's bundle.
            parametersOf(
                requireArguments().getString(ARG_VEHICLE_ID),
                timeStamp.millis
            )
        }
    }


    private lateinit var binding: FragmentTimelineFilterResultsBinding

    // true until the first filtered timeline arrives
    var firstLoad = true

    // creates view with date range subtitle and item recycler
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // inflate layout
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_timeline_filter_results,
            container,
            false
        )

        // Formats the start timestamp with DATE_FORMAT_WITH_YEAR: date and year with an
        // abbreviated month name.
        val startDate = DateUtils.formatDateTime(
            context,
            viewModel.filterStartTimestamp.get(),
            DATE_FORMAT_WITH_YEAR
        )
        val endDate = DateUtils.formatDateTime(
            context,
            viewModel.filterEndTimestamp.get(),
            DATE_FORMAT_WITH_YEAR
        )
        (activity as TimelineFilterActivity)
            .setToolbarSubtitle(getString(R.string.filter_results_timeline_subtitle_format, startDate, endDate))
        // views live data bindings
        binding.lifecycleOwner = viewLifecycleOwner
        // attach view model
        binding.vm = viewModel
        // setup list adapters
        setupAdapters(viewModel.vehicle.value!!)
        //return binding view as this fragment
        return binding.root
    }

    // click events for recycler footer buttons
    private fun setupClickEvents() {
        // The export button opens the format chooser; the choice arrives later through the
        // onOption callbacks.
        binding.btnExportResult.setOnClickListener { showFormatChooserDialog() }

        binding.btnRefreshTrips.setOnClickListener {
            // Passes true, as the initial load in setupAdapters does, while the paginator calls
            // the same method with no argument.
            viewModel.loadFilteredTimeline(true)
        }
    }

    // observe the view model for live data changes
    override fun executeBindings(viewModel: TimelineHomeViewModel) {
        super.executeBindings(viewModel)
        // Each emission replaces the adapter's whole item list rather than appending to it.
        viewModel.filteredTimeline.observe(
            viewLifecycleOwner,
            Observer { items ->
                firstLoad = false

                // Items are converted by the adapter's own transformer before being handed to
                // setItems.
                val transformed = adapterDelegate.timelineTransformer.transform(items)
                adapterDelegate.setItems(transformed)

                // Paging status is read from the view model's flag at the moment the list arrives,
                // so the paginator stops asking for pages when that flag is false.
                paginator.setPagingStatus(viewModel.moreFilteredDataAvailable)
                // An empty result disables export, and the button label picks its plural form from
                // the item count, for example the "one" form for a single trip.
                binding.btnExportResult.isEnabled = items.isNotEmpty()
                binding.btnExportResult.text = resources.getQuantityString(R.plurals.export_trips, items.size)
            }
        )

        viewModel.exportResponse.observe(
            viewLifecycleOwner, EventObserver {
                // The when has no else branch, so any response type other than the listed success
                // and error cases is ignored.
                when (it) {
                    ResponseType.EXPORT_SUCCESS, is ResponseType.SUCCESS_RESPONSE ->
                        ThemedSnackbar.DEFAULT.make(binding.root, R.string.dialog_export_success, Snackbar.LENGTH_SHORT).show()

                    ResponseType.EXPORT_ERROR, is ResponseType.ERROR_RESPONSE ->
                        showDialog(R.string.dialog_export_error_title, R.string.dialog_export_message_network_error)
                }
            }
        )

        // The refresh flag swaps the footer buttons: true shows refresh and hides export, false
        // does the reverse, so only one is ever visible.
        viewModel.refreshFilteredData.observe(viewLifecycleOwner, Observer {
            binding.btnRefreshTrips.visibility = if (it) View.VISIBLE else View.GONE
            binding.btnExportResult.visibility = if (it) View.GONE else View.VISIBLE
        })
    }

    // setup the recyclers for display
    private fun setupAdapters(vehicle: Vehicle) {
        val context = requireContext()

        // getIntent may return null, and in that case tapping the item starts nothing.
        val eventHandler: (TimelineItem) -> Unit = {
            with (intentCreator.getIntent(vehicle, it)) {
                if(this != null) startActivity(this)
            }
        }

        // adapter delegate pager implmentation
        adapterDelegate = BizExpensingTimelinePagerAdapter(context, vehicle, eventHandler)
        binding.recycler.adapter = adapterDelegate

        // setup recycler listeners for footer
        setupClickEvents()

        //initial trigger load all
        viewModel.loadFilteredTimeline(true)

        // paginator listener for loading items
        paginator = object : BizExpensingPagingFooterScrollListener() {
            // Called by the scroll listener for further pages; it uses the default argument,
            // unlike the full reloads.
            override fun onNextPage() {
                viewModel.loadFilteredTimeline()
            }
        }
        // Attaches the paginator to the recycler, the adapter and the refresh layout together.
        paginator.bind(binding.recycler, adapterDelegate, binding.refreshLayout)
    }

    // show file type options for export
    // uses custom dialog style menu
    fun showFormatChooserDialog() {
        // With no user email, the title uses the sign-up email hint string in lowercase,
        // lowercased with the device's default locale.
        val username = viewModel.userEmail ?: getString(R.string.sign_up_email_hint).toLowerCase(
            Locale.getDefault()
        )
        val title =
            getString(R.string.timeline_select_an_option_dialog_title, username)
        val optionOne = getString(R.string.timeline_email_as_xls)
        val optionTwo = getString(R.string.timeline_email_as_csv)
        val optionThree = getString(R.string.timeline_email_as_pdf)

        val dialogFragment = ThreeOptionBottomSheetFragment.newInstance(
            title,
            optionOne,
            optionTwo,
            optionThree,
            false
        )

        // The !! throws if the fragment is not attached to an activity when the export button is
        // tapped.
        dialogFragment.show(
            activity?.supportFragmentManager!!,
            getString(R.string.timeline_select_an_option)
        )

        // The listener is set right after show, so the option callbacks below are routed to this
        // fragment.
        dialogFragment.setListener(this)
    }

    // show an error dialog with an OK button
    private fun showDialog(heading: Int, message: Int) {
        // If the fragment has no context, no error dialog is shown.
        context?.let {
            AlertDialogFragment.Builder(it)
                .title(heading)
                .message(message)
                .cancelable(true)
                .positiveButton(R.string.ok)
                .show(parentFragmentManager, TAG)
        }
    }

    // export sub list handlers
    // set format type
    override fun onOptionOneSelected() {
        // The second argument is true only when the stored measurement unit preference equals the
        // METRIC key; the same check is repeated for CSV and PDF.
        viewModel.exportTrip(
            ExportFormat.XLS,
            Preference.MEASUREMENT_UNIT.getValue(requireContext()) ==
                    MeasurementUnit.METRIC.key
        )
    }

    // set format type
    override fun onOptionTwoSelected() {
        viewModel.exportTrip(
            ExportFormat.CSV,
            (Preference.MEASUREMENT_UNIT.getValue(requireContext())
                    == MeasurementUnit.METRIC.key)
        )
    }

    // set format type
    override fun onOptionThreeSelected() {
        viewModel.exportTrip(ExportFormat.PDF, ((Preference.MEASUREMENT_UNIT.getValue(requireContext()) == MeasurementUnit.METRIC.key)))
    }

    // bundle vehicle information on register
    // need the vehicle created time and id to
    // know how to fetch timeline
    companion object {
        /**
         * Or-combining the flags makes formatDateTime print the date with its year and a short
         * month name.
         */
        const val DATE_FORMAT_WITH_YEAR =
            DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_ABBREV_MONTH
        const val ARG_VEHICLE_ID =
            "ARG_VEHICLE_ID"
        const val ARG_VEHICLE_CREATE_TIME =
            "ARG_VEHICLE_CREATE_TIME"

        /**
         * Also serves as the fragment-manager tag for the error dialog.
         */
        var TAG = TimelineFilterResultsFragment::class.java.simpleName

        /**
         * Builds the bundle whose two keys the viewModel initializer reads back with
         * requireArguments.
         */
        fun newArgument(vehicleId: String, vehicleCreatedTime: Long): Bundle {
            val bundle = Bundle()
            bundle.putString(ARG_VEHICLE_ID, vehicleId)
            bundle.putLong(
                ARG_VEHICLE_CREATE_TIME,
                vehicleCreatedTime
            )
            return bundle
        }

        /**
         * Attaches newArgument's bundle, which the lazy viewModel needs before it is first
         * accessed.
         */
        fun newInstance(
            vehicleId: String,
            vehicleCreatedTime: Long
        ): TimelineFilterResultsFragment {
            val fragment =
                TimelineFilterResultsFragment()
            fragment.arguments =
                newArgument(vehicleId, vehicleCreatedTime)
            return fragment
        }
    }
}
