/*
 * Counts the harsh events of one type in a possibly null array, with one extension each for
 * acceleration, deceleration and turning.
 */
package io.moj.motion.base.util

import io.moj.java.sdk.model.enums.HarshEventType
import io.moj.java.sdk.model.values.HarshEvent

fun Array<HarshEvent>?.getRapidAccelsCount(): Int {
    // A null array gives a count of 0 instead of throwing.
    return this?.filter { it.harshEventState.eventType == HarshEventType.ACCELERATION }?.count() ?: 0
}

fun Array<HarshEvent>?.getHarshBrakesCount(): Int {
    return this?.filter { it.harshEventState.eventType == HarshEventType.DECELERATION }?.count() ?: 0
}

fun Array<HarshEvent>?.getCorneringCount(): Int {
    return this?.filter { it.harshEventState.eventType == HarshEventType.TURNING }?.count() ?: 0
}
