package io.moj.mobile.module.utility.android.validation

import io.moj.java.sdk.model.values.Recall
import io.moj.java.sdk.utils.TimeUtils

object RecallUtils {

    /**
     * When the recall was announced, in epoch milliseconds; 0 when it has no readable date.
     */
    fun getNotificationDateAsLong(recall: Recall?): Long =
        TimeUtils.convertTimestampToMillis(recall?.notificationDate) ?: 0L
}
