/*
 * Lets the user pick a timeline date range and trip tags, stores them in the TimelineHomeViewModel
 * of the "filter" Koin scope, and then starts TimelineFilterActivity. Two millisecond fields hold
 * the range, seeded from the saved state or from the arguments. Each date picker is bounded by the
 * other end: the start runs from the vehicle's creation time to the end, and the end runs from the
 * start to now. A picked day is snapped to its first or last millisecond. The tag check boxes
 * mirror the view model's list on open; nothing reaches the view model until apply, and cancel
 * only dismisses.
 */
package io.moj.motion.timeline.view.fragment

import android.app.Application
import android.app.DatePickerDialog
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import io.moj.motion.timeline.R
import io.moj.motion.timeline.di.TIMELINE_QUALIFIER
import io.moj.motion.timeline.view.activities.TimelineFilterActivity
import io.moj.motion.timeline.viewmodel.TimelineHomeViewModel
import org.joda.time.DateTime
import org.koin.android.ext.android.getKoin
import java.util.Calendar

/**
 * Filter options of the timeline: a date range (from the vehicle's creation to today) and the
 * trip tags to show. Applying them stores them in the shared TimelineHomeViewModel and opens the
 * filter results.
 */
class TimelineFilterDialogFragment : DialogFragment() {

    /**
     * Resolved lazily from the application's Koin instance, so the first access comes in
     * onCreateView, once a context exists. getOrCreateScope reuses the scope with id "filter" if
     * one is open and otherwise creates it with TIMELINE_QUALIFIER.
     */
    private val viewModel: TimelineHomeViewModel by lazy {
        (requireContext().applicationContext as Application).getKoin()
            .getOrCreateScope("filter", TIMELINE_QUALIFIER)
            .get<TimelineHomeViewModel>()
    }

    /**
     * Range bounds in epoch millis. After a pick, the start is the first millisecond of its day
     * and the end is the last. Before any pick they hold whatever the caller passed.
     */
    private var startTimestamp = 0L
    private var endTimestamp = 0L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_timeline_filter, container, false)
        val args = requireArguments()
        val minTimestamp = args.getLong(ARG_VEHICLE_CREATE_TIME)
        // Saved state wins over the arguments, so picks survive recreation. onSaveInstanceState
        // writes both keys, so a restored bundle always has them.
        startTimestamp = savedInstanceState?.getLong(ARG_START_TIME) ?: args.getLong(ARG_START_TIME)
        endTimestamp = savedInstanceState?.getLong(ARG_END_TIME) ?: args.getLong(ARG_END_TIME)

        view.findViewById<TextView>(R.id.txtFilterTitle).text = args.getString(ARG_TITLE)
        val txtFrom = view.findViewById<TextView>(R.id.txtFilterFrom)
        val txtTo = view.findViewById<TextView>(R.id.txtFilterTo)
        showDates(txtFrom, txtTo)
        txtFrom.setOnClickListener {
            // The start may go no earlier than the vehicle's creation and no later than the
            // current end, so a pick cannot put it after the end.
            pickDate(startTimestamp, minTimestamp, endTimestamp) {
                // The callback's date carries the time of day at which it ran.
                // withTimeAtStartOfDay drops that, so 14:32 on the 3rd becomes 00:00:00.000 on the
                // 3rd in the default zone.
                startTimestamp = DateTime(it).withTimeAtStartOfDay().millis
                showDates(txtFrom, txtTo)
            }
        }
        txtTo.setOnClickListener {
            // The end is bounded by the current start and by the time of the tap.
            pickDate(endTimestamp, startTimestamp, System.currentTimeMillis()) {
                // Moves the picked day to 23:59:59.999, so trips later that day stay inside the
                // range.
                endTimestamp = DateTime(it).millisOfDay().withMaximumValue().millis
                showDates(txtFrom, txtTo)
            }
        }

        // Maps each check box id to the tag string the view model stores. This one map drives both
        // the initial check states and what apply writes back.
        val tags = mapOf(
            R.id.chkFilterBusiness to getString(R.string.timeline_tag_type_business),
            R.id.chkFilterPrivate to getString(R.string.timeline_tag_type_private),
            R.id.chkFilterCommute to getString(R.string.timeline_tag_type_commute)
        )
        // A box starts checked only when the view model's list already holds its exact string.
        tags.forEach { (id, tag) -> view.findViewById<CheckBox>(id).isChecked = viewModel.filterTagsList.contains(tag) }

        view.findViewById<View>(R.id.btnFilterApply).setOnClickListener {
            // Apply replaces the whole filter: both timestamps, then the tag list cleared and
            // refilled from the boxes. No box checked leaves an empty list.
            viewModel.filterStartTimestamp.set(startTimestamp)
            viewModel.filterEndTimestamp.set(endTimestamp)
            viewModel.filterTagsList.clear()
            tags.forEach { (id, tag) ->
                if (view.findViewById<CheckBox>(id).isChecked) viewModel.filterTagsList.add(tag)
            }
            // ARG_VEHICLE_ID must be present for the !! to pass; newInstance always sets it.
            startActivity(TimelineFilterActivity.newIntent(requireContext(), args.getString(ARG_VEHICLE_ID)!!, minTimestamp))
            dismiss()
        }
        view.findViewById<View>(R.id.btnFilterCancel).setOnClickListener { dismiss() }
        return view
    }

    /**
     * Only the two timestamps are saved, under the same keys the arguments use, so onCreateView
     * reads either source alike.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(ARG_START_TIME, startTimestamp)
        outState.putLong(ARG_END_TIME, endTimestamp)
    }

    private fun showDates(txtFrom: TextView, txtTo: TextView) {
        txtFrom.text = getString(R.string.filter_timeline_date_from_format, formatDate(startTimestamp))
        txtTo.text = getString(R.string.filter_timeline_date_to_format, formatDate(endTimestamp))
    }

    /**
     * DATE_FORMAT shows the day, abbreviated month and year in the device's locale.
     */
    private fun formatDate(timestamp: Long) = DateUtils.formatDateTime(requireContext(), timestamp, DATE_FORMAT)

    /**
     * Opens a picker on the date of current, limited to min through max. onPicked gets the picked
     * date with the time of day of the callback; the callers snap that to a day boundary.
     */
    private fun pickDate(current: Long, min: Long, max: Long, onPicked: (Long) -> Unit) {
        val calendar = Calendar.getInstance().apply { timeInMillis = current }
        DatePickerDialog(
            requireContext(),
            { _, year, month, day ->
                onPicked(Calendar.getInstance().apply { set(year, month, day) }.timeInMillis)
            },
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
        ).apply {
            datePicker.minDate = min
            datePicker.maxDate = max
        }.show()
    }

    companion object {
        val TAG: String = TimelineFilterDialogFragment::class.java.simpleName

        /**
         * Argument keys. ARG_START_TIME and ARG_END_TIME double as the saved-state keys.
         */
        internal const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"
        internal const val ARG_TITLE = "ARG_TITLE"
        internal const val ARG_VEHICLE_CREATE_TIME = "ARG_VEHICLE_CREATE_TIME"
        internal const val ARG_START_TIME = "ARG_START_TIME"
        internal const val ARG_END_TIME = "ARG_END_TIME"
        internal const val DATE_FORMAT =
            DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_ABBREV_MONTH

        /**
         * All timestamps are epoch millis. startTimestamp and endTimestamp are the range shown
         * when the dialog opens.
         */
        fun newInstance(
            vehicleId: String,
            title: String,
            vehicleCreateTime: Long,
            startTimestamp: Long,
            endTimestamp: Long
        ) = TimelineFilterDialogFragment().apply {
            arguments = bundleOf(
                ARG_VEHICLE_ID to vehicleId,
                ARG_TITLE to title,
                ARG_VEHICLE_CREATE_TIME to vehicleCreateTime,
                ARG_START_TIME to startTimestamp,
                ARG_END_TIME to endTimestamp
            )
        }
    }
}
