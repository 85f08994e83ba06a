package io.moj.motion.base.core.model

import com.google.gson.annotations.SerializedName

/**
 * The update sent when services of the schedule interval at [serviceInterval] (its distance key)
 * are marked as done.
 */
data class UpdatedServiceSchedule(
    @SerializedName("completedItems")
    val completedItems: List<CompletedItem> = emptyList(),
    @SerializedName("serviceInterval")
    val serviceInterval: Int = 0
)
