/*
 * Sealed hierarchy for a smart-scheduled service's status. Each subclass fixes its ServiceState
 * tag, so callers can branch on either the tag or the subclass. Completed carries a date, upcoming
 * and past due carry a theme attribute for the status color, and unknown carries nothing.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.serviceschedule

import androidx.annotation.AttrRes
import androidx.annotation.StringRes

import java.util.Date

sealed class SmartScheduledServiceState(val state: ServiceState) {

    data class CompletedState(val date: Date, val distance: Int, @StringRes val unitName: Int) : SmartScheduledServiceState(ServiceState.COMPLETED)
    data class UpcomingState(val distance: Int, @StringRes val unitName: Int, @AttrRes val statusColorAttrId: Int) : SmartScheduledServiceState(ServiceState.UPCOMING)
    data class PastDueState(val distance: Int, @StringRes val unitName: Int, @AttrRes val statusColorAttrId: Int) : SmartScheduledServiceState(ServiceState.PAST_DUE)
    /**
     * A plain class rather than a data class, so two UnknownState instances are equal only if they
     * are the same object.
     */
    class UnknownState : SmartScheduledServiceState(ServiceState.UNKNOWN)
}
