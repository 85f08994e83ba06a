/*
 * Shows a date picker for a timestamp read from the fragment arguments, limited to a range of
 * epoch milliseconds, and returns the picked date as an Intent extra. The companion's newInstance
 * packs the title, initial timestamp and range into the argument Bundle, and onCreateDialog reads
 * them back and converts the Joda date into picker fields. onDateSet turns the picked day into
 * milliseconds that keep the initial time of day. mIniTimestamp carries the initial value from
 * onCreateDialog to onDateSet. Callers read the result with getResultTimestamp.
 */
package io.moj.mobile.android.motion.ui.shared

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.DatePicker
import android.widget.TextView
import io.moj.mobile.android.motion.R
import io.moj.motion.base.analytics.Screen
import kotlin.ranges.LongRange
import org.joda.time.DateTime

class DatePickerDialogFragment : ResultDialogFragment(), DatePickerDialog.OnDateSetListener {
    private var mIniTimestamp: Long = 0
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments!!

        // Use the current date as the default date in the picker
        mIniTimestamp = args.getLong(ARG_INI_TIMESTAMP, DateTime.now().millis)
        // When ARG_INI_TIMESTAMP is missing, the current time is used as the initial date.
        val iniDate = DateTime(mIniTimestamp)
        val year = iniDate.year
        // Joda months run from 1 to 12 but the picker expects 0 to 11, hence month - 1 below; e.g.
        // March gives 3 here and 2 to the picker.
        val month = iniDate.monthOfYear
        val day = iniDate.dayOfMonth
        val title = args.getString(ARG_TITLE)
        // Missing bounds default to 0, which gives the range 0..0; newArguments always writes both
        // bounds.
        val startRange = args.getLong(ARG_AVAILABLE_RANGE_START, 0)
        val endRange = args.getLong(ARG_AVAILABLE_RANGE_END, 0)

        // Create a new instance of DatePickerDialog and return it
        val resolvedTheme = TypedValue().apply { requireContext().theme.resolveAttribute(R.attr.datePickerDialogTheme, this, true) }.resourceId
        // The dialog gets the resolved datePickerDialogTheme resource and the range
        // start..endInclusive.
        val dpd = BoundedDatePickerDialog(requireContext(), resolvedTheme, this, year, month - 1, day, startRange..endRange)
        // Without a title the dialog keeps its default header; otherwise the view_picker_header
        // layout shows the title.
        if (title != null) {
            dpd.setCustomTitle((LayoutInflater.from(context).inflate(R.layout.view_picker_header, null) as TextView).apply { text = title })
        }
        return dpd
    }

    override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val iniDate = DateTime(mIniTimestamp)
        // Adds one back to the picker month and reuses the hour, minute and second of the initial
        // timestamp, so only the day changes, e.g. picker month 2 becomes month 3; the
        // milliseconds come out as zero.
        val actualDate = DateTime(year, monthOfYear + 1, dayOfMonth, iniDate.hourOfDay, iniDate.minuteOfHour, iniDate.secondOfMinute)
        val result = Intent()
        result.putExtra(EXTRA_SELECTED_DATE, actualDate.millis)
        // The result is delivered with RESULT_OK before the dialog is dismissed.
        onResult(Activity.RESULT_OK, result)
        dismiss()
    }

    /**
     * No analytics screen is reported for this dialog.
     */
    override val screen: Screen?
        get() = null

    companion object {
        const val ARG_TITLE = "ARG_TITLE"
        const val ARG_INI_TIMESTAMP = "ARG_INI_TIMESTAMP"
        const val ARG_AVAILABLE_RANGE_START = "ARG_AVAILABLE_RANGE_START"
        const val ARG_AVAILABLE_RANGE_END = "ARG_AVAILABLE_RANGE_END"
        const val EXTRA_SELECTED_DATE = "EXTRA_SELECTED_DATE"
        private fun newArguments(title: String?, iniTimestamp: Long, availableRangeStart: Long, availableRangeEnd: Long): Bundle {
            val args = Bundle()
            args.putString(ARG_TITLE, title)
            args.putLong(ARG_INI_TIMESTAMP, iniTimestamp)
            args.putLong(ARG_AVAILABLE_RANGE_START, availableRangeStart)
            args.putLong(ARG_AVAILABLE_RANGE_END, availableRangeEnd)
            return args
        }

        /**
         * Creates a new instance of this dialog fragment.
         */
        @Deprecated("Use [newInstance] method with range argument instead")
        fun newInstance(title: String?, iniTimestamp: Long, availableRangeBefore: Long, availableRangeAfter: Long): DatePickerDialogFragment {
            // The range starts at availableRangeAfter and ends at availableRangeBefore.
            return newInstance(title, iniTimestamp, LongRange(availableRangeAfter, availableRangeBefore))
        }

        /**
         * Creates a new instance of this dialog fragment.
         */
        fun newInstance(title: String?, iniTimestamp: Long, allowedRange: LongRange): DatePickerDialogFragment {
            val frag = DatePickerDialogFragment()
            val args = newArguments(title, iniTimestamp, allowedRange.start, allowedRange.endInclusive)
            frag.arguments = args
            return frag
        }

        /**
         * Retrieves the result epoch selected date in milliseconds.
         */
        fun getResultTimestamp(result: Intent?): Long {
            // Returns 0 when the result is null or carries no selected date.
            return result?.getLongExtra(EXTRA_SELECTED_DATE, 0) ?: 0
        }

        val TAG = DatePickerDialogFragment::class.java.simpleName
    }
}
