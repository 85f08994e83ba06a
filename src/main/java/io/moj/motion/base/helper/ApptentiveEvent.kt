package io.moj.motion.base.helper

/**
 * Events engaged through ApptentiveManager; the tag is the event name sent to Apptentive.
 */
enum class ApptentiveEvent(val tag: String) {
    APP_OPENED("app_opened"),
    HOME_SCREEN("home_screen"),
    TRIP_DETAIL_SCREEN("trip_detail_screen"),
    DRA_REQUEST_COMPLETED("dra_request_completed")
}
