/*
 * Lets the user pick a timeline date range and hands it straight back to the target fragment;
 * nothing is stored elsewhere. Two millisecond fields hold the range, seeded from saved state or
 * the arguments. The two pickers bound each other: the start runs from the vehicle's creation to
 * the end, and the end runs from the start to now. Picks snap to the first or last millisecond of
 * their day. Apply calls the target's onActivityResult directly and dismisses; cancel dismisses
 * without any call, so the target hears nothing.
 */
package io.moj.motion.timeline.view.fragment

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import io.moj.motion.timeline.R
import org.joda.time.DateTime
import java.util.Calendar

/**
 * Date range filter of the timeline (from the vehicle's creation to today). Applying it answers
 * the target fragment's onActivityResult with RESULT_OK and the range in the extras
 * RESULT_START_DATE and RESULT_END_DATE (millis).
 */
class TimelineFilterOldDialogFragment : DialogFragment() {

    /**
     * Epoch millis, kept between picks and across recreation through onSaveInstanceState.
     */
    private var startTimestamp = 0L
    private var endTimestamp = 0L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_timeline_filter, container, false)
        val args = requireArguments()
        val minTimestamp = args.getLong(ARG_VEHICLE_CREATE_TIME)
        // Saved state takes precedence over the arguments, so picks made before recreation are
        // kept.
        startTimestamp = savedInstanceState?.getLong(ARG_START_TIME) ?: args.getLong(ARG_START_TIME)
        endTimestamp = savedInstanceState?.getLong(ARG_END_TIME) ?: args.getLong(ARG_END_TIME)

        view.findViewById<TextView>(R.id.txtFilterTitle).text = args.getString(ARG_TITLE)
        // Only the date range here
        view.findViewById<View>(R.id.containerFilterTags).visibility = View.GONE
        val txtFrom = view.findViewById<TextView>(R.id.txtFilterFrom)
        val txtTo = view.findViewById<TextView>(R.id.txtFilterTo)
        showDates(txtFrom, txtTo)
        txtFrom.setOnClickListener {
            // The start is capped by the current end, so it cannot pass it.
            pickDate(startTimestamp, minTimestamp, endTimestamp) {
                // Cuts the picked day to 00:00:00.000 in the default zone. A pick made at 09:15 on
                // the 5th stores midnight of the 5th.
                startTimestamp = DateTime(it).withTimeAtStartOfDay().millis
                showDates(txtFrom, txtTo)
            }
        }
        txtTo.setOnClickListener {
            pickDate(endTimestamp, startTimestamp, System.currentTimeMillis()) {
                // Stretches the picked day to 23:59:59.999, so the whole last day is included.
                endTimestamp = DateTime(it).millisOfDay().withMaximumValue().millis
                showDates(txtFrom, txtTo)
            }
        }
        view.findViewById<View>(R.id.btnFilterApply).setOnClickListener {
            // Both extras are longs in millis, under the public RESULT_ keys.
            val data = Intent()
                .putExtra(RESULT_START_DATE, startTimestamp)
                .putExtra(RESULT_END_DATE, endTimestamp)
            // The result is delivered synchronously with the request code the target was set with.
            // With no target set, nothing is called and the dialog still closes.
            @Suppress("DEPRECATION")
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, data)
            dismiss()
        }
        view.findViewById<View>(R.id.btnFilterCancel).setOnClickListener { dismiss() }
        return view
    }

    /**
     * Saved under the argument keys, so onCreateView reads saved state and arguments the same way.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(ARG_START_TIME, startTimestamp)
        outState.putLong(ARG_END_TIME, endTimestamp)
    }

    private fun showDates(txtFrom: TextView, txtTo: TextView) {
        txtFrom.text = getString(R.string.filter_timeline_date_from_format,
            DateUtils.formatDateTime(requireContext(), startTimestamp, DATE_FORMAT))
        txtTo.text = getString(R.string.filter_timeline_date_to_format,
            DateUtils.formatDateTime(requireContext(), endTimestamp, DATE_FORMAT))
    }

    /**
     * Opens on the date of current, bounded by min and max. The result keeps the time of day of
     * the moment of picking, which the callers then snap.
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
        val TAG: String = TimelineFilterOldDialogFragment::class.java.simpleName

        /**
         * Extra keys of the result intent, public so the target can read them.
         */
        const val RESULT_START_DATE = "RESULT_START_DATE"
        const val RESULT_END_DATE = "RESULT_END_DATE"

        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_VEHICLE_CREATE_TIME = "ARG_VEHICLE_CREATE_TIME"
        private const val ARG_START_TIME = "ARG_START_TIME"
        private const val ARG_END_TIME = "ARG_END_TIME"
        private const val DATE_FORMAT =
            DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_ABBREV_MONTH

        /**
         * The target fragment and request code are not set here; the caller must set them for
         * apply to reach anyone.
         */
        fun newInstance(
            title: String,
            vehicleCreateTime: Long,
            startTimestamp: Long,
            endTimestamp: Long
        ) = TimelineFilterOldDialogFragment().apply {
            arguments = bundleOf(
                ARG_TITLE to title,
                ARG_VEHICLE_CREATE_TIME to vehicleCreateTime,
                ARG_START_TIME to startTimestamp,
                ARG_END_TIME to endTimestamp
            )
        }
    }
}
