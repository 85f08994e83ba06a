package io.moj.motion.data.model.repairshops

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * The opening and closing time of a repair shop on one day of the week. Only the time of day of
 * [from] and [to] is meant.
 */
data class WorkingHours(
    @SerializedName("dayOfWeek")
    val dayOfWeek: Days? = null,
    @SerializedName("from")
    val from: Date? = null,
    @SerializedName("to")
    val to: Date? = null
)
