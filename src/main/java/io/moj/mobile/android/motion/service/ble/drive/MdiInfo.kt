/*
 * Immutable value bundling one string with three boolean status flags.
 */
package io.moj.mobile.android.motion.service.ble.drive

/**
 * Equality, hashing and copy() cover all four constructor fields.
 */
data class MdiInfo(
        val squishVin: String,
        val gpsStatus: Boolean,
        val networkStatus: Boolean,
        val syncUpDriveStatus: Boolean
)
