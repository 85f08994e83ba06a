package io.moj.mobile.android.motion.ui.features.vehicles.serviceschedule

/**
 * Where a scheduled service stands for the vehicle. UNKNOWN is used until a schedule has been
 * loaded.
 */
enum class ServiceState {
    COMPLETED,
    UPCOMING,
    PAST_DUE,
    UNKNOWN
}
