package io.moj.mobile.android.motion.ui.settings.notifications.details

/**
 * The detail of a notification about a low battery.
 */
class LowBatteryNotificationDetailFragment : BaseVehicleNotificationDetailFragment()
