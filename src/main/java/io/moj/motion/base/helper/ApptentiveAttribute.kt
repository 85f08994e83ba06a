package io.moj.motion.base.helper

/**
 * Custom person data set by ApptentiveManager; the tag is the attribute name sent to Apptentive.
 */
enum class ApptentiveAttribute(val tag: String) {
    USER_ID("user_id"),
    EMAIL("email"),
    SIGN_UP_DAYS("sign_up_days"),
    ACTIVE_DEVICES("active_devices"),
    VEHICLE_STATUS("vehicle_status")
}
