package io.moj.mobile.android.motion.ui.shared

import android.app.DatePickerDialog
import android.content.Context

/**
 * A date picker that only offers the dates of [allowedRange] (epoch millis, inclusive). An empty
 * range (both ends 0) leaves the dates unbounded.
 */
class BoundedDatePickerDialog(
    context: Context,
    themeResId: Int,
    listener: OnDateSetListener?,
    year: Int,
    month: Int,
    dayOfMonth: Int,
    allowedRange: LongRange
) : DatePickerDialog(context, themeResId, listener, year, month, dayOfMonth) {

    init {
        if (allowedRange.first != 0L || allowedRange.last != 0L) {
            if (allowedRange.first <= allowedRange.last) {
                datePicker.minDate = allowedRange.first
                datePicker.maxDate = allowedRange.last
            }
        }
    }
}
