/*
 * Fills the shared notice rows with a vehicle's recalls. The recalled component is the title, the
 * defect summary is the description, and the notification date is the date. A missing date returns
 * null, so the base adapter hides the date view.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.overview.recalls

import android.content.Context
import android.text.format.DateUtils
import io.moj.java.sdk.model.values.Recall
import io.moj.mobile.android.motion.ui.features.vehicles.overview.CarStatusNoticeAdapter
import io.moj.mobile.module.utility.android.validation.RecallUtils

/**
 * A vehicle's recalls: the recalled component, the defect and the announcement date.
 */
class RecallsCarAdapter(context: Context) : CarStatusNoticeAdapter<Recall>(context) {

    override fun getTitle(item: Recall): String? = item.recalledComponentId

    override fun getDescription(item: Recall): String? = item.defectSummary

    /**
     * A millisecond time of zero or less counts as no date and gives null. Any other time is
     * formatted as a date with its year in the device locale.
     */
    override fun getDate(item: Recall): String? =
        RecallUtils.getNotificationDateAsLong(item).takeIf { it > 0 }?.let {
            DateUtils.formatDateTime(context, it, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR)
        }
}
