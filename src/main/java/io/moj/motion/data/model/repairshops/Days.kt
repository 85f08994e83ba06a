/*
 * Gives each weekday, Monday to Sunday, a string resource for the name shown on screen. Gson's
 * SerializedName maps capitalised English day names in JSON, such as "Friday", to the constants,
 * so WorkingHours.dayOfWeek can be read from them.
 */
package io.moj.motion.data.model.repairshops

import androidx.annotation.StringRes
import com.google.gson.annotations.SerializedName
import io.moj.motion.data.R

/**
 * The days of the week, Monday first, with the name shown for each.
 */
enum class Days(@StringRes val displayStrResId: Int) {
    @SerializedName("Monday")
    MONDAY(R.string.repair_shops_day_monday),
    @SerializedName("Tuesday")
    TUESDAY(R.string.repair_shops_day_tuesday),
    @SerializedName("Wednesday")
    WEDNESDAY(R.string.repair_shops_day_wednesday),
    @SerializedName("Thursday")
    THURSDAY(R.string.repair_shops_day_thursday),
    @SerializedName("Friday")
    FRIDAY(R.string.repair_shops_day_friday),
    @SerializedName("Saturday")
    SATURDAY(R.string.repair_shops_day_saturday),
    @SerializedName("Sunday")
    SUNDAY(R.string.repair_shops_day_sunday)
}
