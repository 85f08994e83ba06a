package io.moj.mobile.android.motion.ui.settings.notifications.details

/**
 * The detail of a notification about a vehicle added to the account.
 */
class NewCarNotificationDetailFragment : BaseVehicleNotificationDetailFragment()
