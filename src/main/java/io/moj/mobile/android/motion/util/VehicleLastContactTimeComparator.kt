/*
 * Orders vehicles by lastContactTime, most recent first. Null vehicles and vehicles without a
 * contact time are placed after all others and count as equal to each other.
 */
package io.moj.mobile.android.motion.util

import io.moj.java.sdk.model.Vehicle

import java.util.Comparator

class VehicleLastContactTimeComparator : Comparator<Vehicle> {
    override fun compare(lhs: Vehicle?, rhs: Vehicle?): Int = when {
        ((lhs == null || lhs.lastContactTime == null) && (rhs == null || rhs.lastContactTime == null)) -> 0
        lhs == null || lhs.lastContactTime == null -> 1
        rhs == null || rhs.lastContactTime == null -> -1
        else -> when {
            rhs.lastContactTime!! < lhs.lastContactTime!! -> -1
            rhs.lastContactTime == lhs.lastContactTime -> 0
            else -> 1
        }
    }

}
