/*
 * Defines the app's analytics events as an enum whose string keys are what gets sent, and routes
 * every send through track. track checks that resources exist, that the app_analytics_enabled flag
 * is on and that the event is not NULL, then sends the key and any properties to the Segment
 * client. When the debug-info preference is also on, it builds an AnalyticEvent and saves it on a
 * background coroutine through an AnalyticEventPersist taken from Koin. The companion helpers
 * build properties or user traits for login and notification cases, then call track on a fixed
 * constant, so they share all of its gating. fromKey maps a stored key back to its constant.
 */
package io.moj.motion.base.analytics

import android.content.Context

import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.segment.analytics.Traits

import io.moj.java.sdk.model.User
import io.moj.motion.base.R
import io.moj.motion.base.core.model.AnalyticEvent
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.LocalTimeUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.koin.core.context.KoinContextHandler

/**
 * Each constant owns one key string. track sends the key, fromKey matches on it and the debug log
 * stores it. A constant can therefore be renamed freely, but changing a key string makes old and
 * new records of the same action carry different names. Every shown key is lower snake case, and
 * only NULL's key is empty.
 */
enum class Event(val key: String) {

    /**
     * Event constants.
     */
    ABOUT_BACK_TAPPED("about_back_tapped"),
    /**
     * The DNS choices, like the help-and-feedback choices further down, come as a metro and a
     * tmobile constant plus a cancel. Each choice is its own event rather than one event with a
     * property, so tracking a new option means adding a constant and its key.
     */
    ABOUT_DNS_CANCEL_TAPPED("about_dns_cancel_tapped"),
    ABOUT_DNS_METRO_TAPPED("about_dns_metro_tapped"),
    ABOUT_DNS_TMOBILE_TAPPED("about_dns_tmobile_tapped"),
    ABOUT_GOOGLE_MAP_LICENSE_BACK_TAPPED("about_google_map_license_back_tapped"),
    ABOUT_INFO_AND_FAQ_BACK_TAPPED("about_info_and_faq_back_tapped"),
    ABOUT_LICENSE_BACK_TAPPED("about_license_back_tapped"),
    ABOUT_MOJO_TAPPED("about_mojo_tapped"),
    ABOUT_PRIVACY_BACK_TAPPED("about_privacy_back_tapped"),
    ABOUT_PRIVACY_POLICY_TAPPED("about_privacy_policy_tapped"),
    ABOUT_TERMS_AND_CONDITIONS_BACK_TAPPED("about_terms_and_conditions_back_tapped"),
    ABOUT_TOS_TAPPED("about_tos_tapped"),
    ACCOUNT_BACK_TAPPED("account_back_tapped"),
    ACCOUNT_EMAIL_EDIT_EMAIL_BACK_TAPPED("account_email_edit_email_back_tapped"),
    ACCOUNT_EMAIL_EDIT_EMAIL_ERROR_INVALID_EMAIL("account_email_edit_email_error_invalid_email"),
    ACCOUNT_EMAIL_EDIT_EMAIL_SAVE_TAPPED("account_email_edit_email_save_tapped"),
    ACCOUNT_EMAIL_TAPPED("account_email_tapped"),
    ACCOUNT_EXPORT_TRIP_HISTORY_TAPPED("account_export_trip_history_tapped"),
    ACCOUNT_MEASUREMENT_UNITS_TAPPED("account_measurement_units_tapped"),
    ACCOUNT_MOBILE_NUMBER_EDIT_MOBILE_NUMBER_ERROR_INVALID_NUMBER("account_mobile_number_edit_mobile_number_error_invalid_number"),
    ACCOUNT_MOBILE_NUMBER_TAPPED("account_mobile_number_tapped"),
    ACCOUNT_NAME_EDIT_NAME_BACK_TAPPED("account_name_edit_name_back_tapped"),
    ACCOUNT_NAME_EDIT_NAME_SAVE_TAPPED("account_name_edit_name_save_tapped"),
    ACCOUNT_NAME_TAPPED("account_name_tapped"),
    ACCOUNT_SIGNOUT_TAPPED("account_signout_tapped"),
    ADD_DOCUMENT_INSURANCE_PLUS_TAPPED("add_document_insurance_plus_tapped"),
    ADD_DOCUMENT_RECEIPTS_PLUS_TAPPED("add_document_receipts_plus_tapped"),
    ALERTS_TIRE_PRESSURE_TAPPED("alerts_tire_pressure_tapped"),
    /**
     * APPLICATION_BACKGROUNDED and the APP_REFRESH_ constants below it go through the same track
     * gating as any tap event, so the analytics flag and the debug preference decide whether they
     * are sent and recorded.
     */
    APPLICATION_BACKGROUNDED("application_backgrounded"),
    APP_REFRESH_DEVICES_EVENT("app_refresh_devices_event"),
    APP_REFRESH_GEOFENCE_EVENT("app_refresh_geofence_event"),
    APP_REFRESH_ROADSIDE_ASSISTANCE_EVENT("app_refresh_roadside_assistance_event"),
    APP_REFRESH_USER_EVENT("app_refresh_user_event"),
    APP_REFRESH_VEHICLE_EVENT("app_refresh_vehicle_event"),
    CAR_OVERVIEW_BATTERY_TAPPED("car_overview_battery_tapped"),
    CAR_OVERVIEW_BATTERY_VOLTAGE_GRAPH_TAPPED("car_overview_battery_voltage_graph_tapped"),
    CAR_OVERVIEW_DTC_BACK_TAPPED("car_overview_dtc_back_tapped"),
    CAR_OVERVIEW_DTC_DTC_DETAIL_TAPPED("car_overview_dtc_dtc_detail_tapped"),
    CAR_OVERVIEW_DTC_TAPPED("car_overview_dtc_tapped"),
    CAR_OVERVIEW_DTC_TAP_IGNORE("car_overview_dtc_tap_ignore"),
    CAR_OVERVIEW_DTC_TAP_UNIGNORE("car_overview_dtc_tap_unignore"),
    CAR_OVERVIEW_FUEL_TAPPED("car_overview_fuel_tapped"),
    CAR_OVERVIEW_HOTSPOT_TAPPED("car_overview_hotspot_tapped"),
    CAR_OVERVIEW_RECALLS_BACK_TAPPED("car_overview_recalls_back_tapped"),
    CAR_OVERVIEW_RECALLS_RECALL_DETAIL_TAPPED("car_overview_recalls_recall_detail_tapped"),
    CAR_OVERVIEW_RECALLS_TAPPED("car_overview_recalls_tapped"),
    CAR_TIMELINE_FILTER_OPTIONS_APPLY_TAPPED("car_timeline_filter_options_apply_tapped"),
    CAR_TIMELINE_LOW_DTC_BACK_TAPPED("car_timeline_low_dtc_back_tapped"),
    CAR_TIMELINE_MODERATE_DTC_BACK_TAPPED("car_timeline_moderate_dtc_back_tapped"),
    CAR_TIMELINE_SEVERE_DTC_BACK_TAPPED("car_timeline_severe_dtc_back_tapped"),
    CAR_TIMELINE_TRIP_DETAIL_BUSINESS_TRIPS_TAPPED("car_timeline_trip_detail_business_trips_tapped"),
    CONTEXT_CARD_SMART_FUEL_NAVIGATE_TAPPED("context_card_smart_fuel_navigate_tapped"),
    CONTEXT_CARD_AIR_FILTER_TAPPED("context_card_air_filter_tapped"),
    CONTEXT_CARD_AUTOMATIC_CRASH_DETECTION_TAPPED("context_card_automatic_crash_detection_tapped"),
    CONTEXT_CARD_AWAITING_FIRST_TRIP_TAPPED("context_card_awaiting_first_trip_tapped"),
    CONTEXT_CARD_BATTERY_ALERT_TAPPED("context_card_battery_alert_tapped"),
    CONTEXT_CARD_BRAKE_FLUID_TAPPED("context_card_brake_fluid_tapped"),
    CONTEXT_CARD_BUSINESS_TRIP_TAPPED("context_card_business_trip_tapped"),
    CONTEXT_CARD_CREATE_GEOFENCE_TAPPED("context_card_create_geofence_tapped"),
    CONTEXT_CARD_DEVICE_OFFLINE_TAPPED("context_card_device_offline_tapped"),
    CONTEXT_CARD_DEVICE_UNPLUGGED_TAPPED("context_card_device_unplugged_tapped"),
    CONTEXT_CARD_DTC_TAPPED("context_card_dtc_tapped"),
    CONTEXT_CARD_GAS_STATIONS_LOW_FUEL_TAPPED("context_card_gas_stations_low_fuel_tapped"),
    CONTEXT_CARD_INCOMPLETE_CAR_PROFILE_TAPPED("context_card_incomplete_car_profile_tapped"),
    CONTEXT_CARD_INCOMPLETE_GEOFENCE_TAPPED("context_card_incomplete_geofence_tapped"),
    CONTEXT_CARD_LOW_BATTERY_TAPPED("context_card_low_battery_tapped"),
    CONTEXT_CARD_LOW_FUEL_TAPPED("context_card_low_fuel_tapped"),
    CONTEXT_CARD_MULTIPLE_DTC_TAPPED("context_card_multiple_dtc_tapped"),
    CONTEXT_CARD_OIL_WARNING_TAPPED("context_card_oil_warning_tapped"),
    CONTEXT_CARD_ROADSIDE_REQUEST_TAPPED("context_card_roadside_request_tapped"),
    CONTEXT_CARD_ROADSIDE_REQUEST_BOOKED_TAPPED("context_card_roadside_request_booked_tapped"),
    CONTEXT_CARD_ROADSIDE_REQUEST_SENT_TAPPED("context_card_roadside_request_sent_tapped"),
    CONTEXT_CARD_SMART_FUEL_TAPPED("context_card_smart_fuel_tapped"),
    CONTEXT_CARD_SOS_SEND_TAPPED("context_card_sos_send_tapped"),
    CONTEXT_CARD_SOS_SETUP_TAPPED("context_card_sos_setup_tapped"),
    CONTEXT_CARD_TIRE_PRESSURE_TAPPED("context_card_tire_pressure_tapped"),
    CONTEXT_CARD_TAPPED("context_card_tapped"),
    CREATE_SAFE_ZONE_TAPPED("create_safe_zone_tapped"),
    DRA_FLAT_TIRE_SERVICE_TAPPED("dra_flat_tire_service_tapped"),
    DRA_FUEL_DELIVERY_SERVICE_TAPPED("dra_fuel_delivery_service_tapped"),
    DRA_JUMPSTART_SERVICE_TAPPED("dra_jumpstart_service_tapped"),
    DRA_LOCKOUT_SERVICE_TAPPED("dra_lockout_service_tapped"),
    DRA_REQUEST_SENT_OK_TAPPED("dra_request_sent_ok_tapped"),
    DRA_REQUEST_SUMMARY_EDIT_EMAIL_CANCEL_TAPPED("dra_request_summary_edit_email_cancel_tapped"),
    DRA_REQUEST_SUMMARY_EDIT_EMAIL_SAVE_TAPPED("dra_request_summary_edit_email_save_tapped"),
    DRA_REQUEST_SUMMARY_EDIT_EMAIL_TAPPED("dra_request_summary_edit_email_tapped"),
    DRA_REQUEST_SUMMARY_EDIT_NAME_CANCEL_TAPPED("dra_request_summary_edit_name_cancel_tapped"),
    DRA_REQUEST_SUMMARY_EDIT_NAME_SAVE_TAPPED("dra_request_summary_edit_name_save_tapped"),
    DRA_REQUEST_SUMMARY_EDIT_NAME_TAPPED("dra_request_summary_edit_name_tapped"),
    DRA_REQUEST_SUMMARY_EDIT_PHONE_CANCEL_TAPPED("dra_request_summary_edit_phone_cancel_tapped"),
    DRA_REQUEST_SUMMARY_EDIT_PHONE_SAVE_TAPPED("dra_request_summary_edit_phone_save_tapped"),
    DRA_REQUEST_SUMMARY_EDIT_PHONE_TAPPED("dra_request_summary_edit_phone_tapped"),
    DRA_REQUEST_SUMMARY_MAP_EDIT_LOCATION_TAPPED("dra_request_summary_map_edit_location_tapped"),
    DRA_REQUEST_SUMMARY_SEND_REQUEST_CONFIRMATION_CANCEL_TAPPED("dra_request_summary_send_request_confirmation_cancel_tapped"),
    DRA_REQUEST_SUMMARY_SEND_REQUEST_CONFIRMATION_YES_SEND_TAPPED("dra_request_summary_send_request_confirmation_yes_send_tapped"),
    DRA_REQUEST_SUMMARY_SEND_REQUEST_TAPPED("dra_request_summary_send_request_tapped"),
    DRA_TOW_SERVICE_TAPPED("dra_tow_service_tapped"),
    /**
     * This key, like navigation_third_party_apps, carries no action suffix such as _tapped; track
     * sends the key string exactly as written.
     */
    EDIT_CAR_SCREEN("edit_car_screen"),
    GEOFENCES_EDIT_TAPPED("geofences_edit_tapped"),
    HOME_EMPTY_STATE_ADD_DEVICE_TAPPED("home_empty_state_add_device_tapped"),
    HOME_EMPTY_STATE_MENU_TAPPED("home_empty_state_menu_tapped"),
    HOME_SCREEN_CAR_DEVICE_ICON_TAPPED("home_screen_car_device_icon_tapped"),
    HOME_SCREEN_DEVICE_SELECTOR_ADD_DEVICE_TAPPED("home_screen_device_selector_add_device_tapped"),
    HOME_SCREEN_DEVICE_SELECTOR_BACK_TAPPED("home_screen_device_selector_back_tapped"),
    HOME_SCREEN_DEVICE_SELECTOR_EDIT_CAR_DEVICE_TAPPED("home_screen_device_selector_edit_car_device_tapped"),
    HOME_SCREEN_DEVICE_SELECTOR_SHARE_CAR_LOCATION_TAPPED("home_screen_device_selector_share_car_location_tapped"),
    HOME_SCREEN_DEVICE_SELECTOR_TAPPED("home_screen_device_selector_tapped"),
    HOME_SCREEN_EDIT_CAR_DEVICE_BACK_TAPPED("home_screen_edit_car_device_back_tapped"),
    HOME_SCREEN_EDIT_CAR_DEVICE_CAR_NAME_TAPPED("home_screen_edit_car_device_car_name_tapped"),
    HOME_SCREEN_EDIT_CAR_DEVICE_LICENSE_PLATE_TAPPED("home_screen_edit_car_device_license_plate_tapped"),
    HOME_SCREEN_EDIT_CAR_DEVICE_MERGE_DUPLICATE_CAR_TAPPED("home_screen_edit_car_device_merge_duplicate_car_tapped"),
    HOME_SCREEN_EDIT_CAR_DEVICE_ODOMETER_TAPPED("home_screen_edit_car_device_odometer_tapped"),
    HOME_SCREEN_EDIT_CAR_DEVICE_REMOVE_CAR_TAPPED("home_screen_edit_car_device_remove_car_tapped"),
    HOME_SCREEN_EDIT_CAR_DEVICE_SAVE_FAILED("home_screen_edit_car_device_save_failed"),
    HOME_SCREEN_EDIT_CAR_DEVICE_SAVE_SUCCESS("home_screen_edit_car_device_save_success"),
    HOME_SCREEN_EDIT_CAR_DEVICE_VIN_TAPPED("home_screen_edit_car_device_vin_tapped"),
    HOME_SCREEN_GPS_LOCATE_TAPPED("home_screen_gps_locate_tapped"),
    HOME_SCREEN_MAP_FULLSCREEN_TAPPED("home_screen_map_fullscreen_tapped"),
    HOME_SCREEN_NAVIGATION_MENU_TAPPED("home_screen_navigation_menu_tapped"),
    HOME_SCREEN_REMOVE_CAR_CANCEL_TAPPED("home_screen_remove_car_cancel_tapped"),
    HOME_SCREEN_REMOVE_CAR_DEVICE_CURRENTLY_PLUGGED_IN("home_screen_remove_car_device_currently_plugged_in"),
    HOME_SCREEN_REMOVE_CAR_REMOVE_TAPPED("home_screen_remove_car_remove_tapped"),
    HOME_SCREEN_REMOVE_CAR_SUCCESS("home_screen_remove_car_success"),
    HOME_SCREEN_SATELLITE_VIEW_TAPPED("home_screen_satellite_view_tapped"),
    HOME_SCREEN_SHOW_ON_MAP_ERROR_MAP_LIMIT_REACHED("home_screen_show_on_map_error_map_limit_reached"),
    HOME_SCREEN_SHOW_ON_MAP_SUCCESS("home_screen_show_on_map_success"),
    LOGIN_FORGOT_PASSWORD_BACK_TAPPED("login_forgot_password_back_tapped"),
    LOGIN_FORGOT_PASSWORD_COUNTRY_CODE_SELECTOR_TAPPED("login_forgot_password_country_code_selector_tapped"),
    LOGIN_FORGOT_PASSWORD_EMAIL_ERROR_TIMEOUT("login_forgot_password_email_error_timeout"),
    LOGIN_FORGOT_PASSWORD_EMAIL_FAILED("login_forgot_password_email_failed"),
    LOGIN_FORGOT_PASSWORD_EMAIL_SUCCESS("login_forgot_password_email_success"),
    LOGIN_FORGOT_PASSWORD_EMAIL_TAPPED("login_forgot_password_email_tapped"),
    LOGIN_FORGOT_PASSWORD_PHONE_ERROR_TIMEOUT("login_forgot_password_phone_error_timeout"),
    LOGIN_FORGOT_PASSWORD_PHONE_FAILED("login_forgot_password_phone_failed"),
    LOGIN_FORGOT_PASSWORD_PHONE_SUCCESS("login_forgot_password_phone_success"),
    LOGIN_FORGOT_PASSWORD_PHONE_TAPPED("login_forgot_password_phone_tapped"),
    LOGIN_FORGOT_PASSWORD_RESET_PASSWORD_TAPPED("login_forgot_password_reset_password_tapped"),
    LOGIN_PASSWORD_RESET_CLOSE_TAPPED("login_password_reset_close_tapped"),
    LOGIN_PASSWORD_RESET_ERROR_TIMEOUT("login_password_reset_error_timeout"),
    LOGIN_PASSWORD_RESET_FAILED("login_password_reset_failed"),
    LOGIN_PASSWORD_RESET_LINK_EXPIRED("login_password_reset_link_expired"),
    LOGIN_PASSWORD_RESET_PASSWORD_HIDE_TAPPED("login_password_reset_password_hide_tapped"),
    LOGIN_PASSWORD_RESET_PASSWORD_SHOW_TAPPED("login_password_reset_password_show_tapped"),
    LOGIN_PASSWORD_RESET_PASSWORD_TAPPED("login_password_reset_password_tapped"),
    LOGIN_PASSWORD_RESET_SET_PASSWORD_TAPPED("login_password_reset_set_password_tapped"),
    LOGIN_PASSWORD_RESET_SIGN_IN_FAILED("login_password_reset_sign_in_failed"),
    LOGIN_PASSWORD_RESET_SIGN_IN_SUCCESS("login_password_reset_sign_in_success"),
    LOGIN_PASSWORD_RESET_SUCCESS("login_password_reset_success"),
    LOGIN_SIGN_IN_EMAIL_BACK_TAPPED("login_sign_in_email_back_tapped"),
    LOGIN_SIGN_IN_EMAIL_EMAIL_TAPPED("login_sign_in_email_email_tapped"),
    LOGIN_SIGN_IN_EMAIL_ERROR_PASSWORD_INVALID("login_sign_in_email_error_password_invalid"),
    LOGIN_SIGN_IN_EMAIL_ERROR_TIMEOUT("login_sign_in_email_error_timeout"),
    LOGIN_SIGN_IN_EMAIL_FORGOT_PASSWORD_TAPPED("login_sign_in_email_forgot_password_tapped"),
    LOGIN_SIGN_IN_EMAIL_PASSWORD_HIDE_TAPPED("login_sign_in_email_password_hide_tapped"),
    LOGIN_SIGN_IN_EMAIL_PASSWORD_SHOW_TAPPED("login_sign_in_email_password_show_tapped"),
    LOGIN_SIGN_IN_EMAIL_PASSWORD_TAPPED("login_sign_in_email_password_tapped"),
    LOGIN_SIGN_IN_EMAIL_SIGN_IN_PHONE_TAPPED("login_sign_in_email_sign_in_phone_tapped"),
    LOGIN_SIGN_IN_EMAIL_SIGN_IN_TAPPED("login_sign_in_email_sign_in_tapped"),
    LOGIN_SIGN_IN_EMAIL_SUCCESS("login_sign_in_email_success"),
    LOGIN_SIGN_IN_PHONE_BACK_TAPPED("login_sign_in_phone_back_tapped"),
    LOGIN_SIGN_IN_PHONE_COUNTRY_CODE_SELECTOR_TAPPED("login_sign_in_phone_country_code_selector_tapped"),
    LOGIN_SIGN_IN_PHONE_ERROR_PHONE_INVALID("login_sign_in_phone_error_phone_invalid"),
    LOGIN_SIGN_IN_PHONE_ERROR_TIMEOUT("login_sign_in_phone_error_timeout"),
    LOGIN_SIGN_IN_PHONE_FORGOT_PASSWORD_TAPPED("login_sign_in_phone_forgot_password_tapped"),
    LOGIN_SIGN_IN_PHONE_PASSWORD_HIDE_TAPPED("login_sign_in_phone_password_hide_tapped"),
    LOGIN_SIGN_IN_PHONE_PASSWORD_SHOW_TAPPED("login_sign_in_phone_password_show_tapped"),
    LOGIN_SIGN_IN_PHONE_PASSWORD_TAPPED("login_sign_in_phone_password_tapped"),
    LOGIN_SIGN_IN_PHONE_PHONE_TAPPED("login_sign_in_phone_phone_tapped"),
    LOGIN_SIGN_IN_PHONE_SIGN_IN_EMAIL_TAPPED("login_sign_in_phone_sign_in_email_tapped"),
    LOGIN_SIGN_IN_PHONE_SIGN_IN_TAPPED("login_sign_in_phone_sign_in_tapped"),
    LOGIN_SIGN_IN_PHONE_SUCCESS("login_sign_in_phone_success"),
    LOGIN_SIGN_UP_BACK_TAPPED("login_sign_up_back_tapped"),
    LOGIN_SIGN_UP_COUNTRY_CODE_SELECTOR_TAPPED("login_sign_up_country_code_selector_tapped"),
    LOGIN_SIGN_UP_EMAIL_TAPPED("login_sign_up_email_tapped"),
    LOGIN_SIGN_UP_ERROR_EMAIL_ALREADY_USED("login_sign_up_error_email_already_used"),
    LOGIN_SIGN_UP_ERROR_INVALID_EMAIL("login_sign_up_error_invalid_email"),
    LOGIN_SIGN_UP_ERROR_INVALID_PASSWORD("login_sign_up_error_invalid_password"),
    LOGIN_SIGN_UP_ERROR_INVALID_PHONE("login_sign_up_error_invalid_phone"),
    LOGIN_SIGN_UP_ERROR_PHONE_ALREADY_USED("login_sign_up_error_phone_already_used"),
    LOGIN_SIGN_UP_ERROR_TIMEOUT("login_sign_up_error_timeout"),
    LOGIN_SIGN_UP_PASSWORD_HIDE_TAPPED("login_sign_up_password_hide_tapped"),
    LOGIN_SIGN_UP_PASSWORD_SHOW_TAPPED("login_sign_up_password_show_tapped"),
    LOGIN_SIGN_UP_PASSWORD_TAPPED("login_sign_up_password_tapped"),
    LOGIN_SIGN_UP_PHONE_TAPPED("login_sign_up_phone_tapped"),
    LOGIN_SIGN_UP_SUBMIT_TAPPED("login_sign_up_submit_tapped"),
    LOGIN_SIGN_UP_SUCCESS("login_sign_up_success"),
    LOGIN_SIGN_UP_TERMS_OF_SERVICE_TAPPED("login_sign_up_terms_of_service_tapped"),
    LOGIN_SPLASH_SIGN_IN_TAPPED("login_splash_sign_in_tapped"),
    LOGIN_UPDATE_PHONE_NUMBER_BACK_TAPPED("login_update_phone_number_back_tapped"),
    LOGIN_UPDATE_PHONE_NUMBER_COUNTRY_CODE_SELECTOR_TAPPED("login_update_phone_number_country_code_selector_tapped"),
    LOGIN_UPDATE_PHONE_NUMBER_ERROR_PHONE_INVALID("login_update_phone_number_error_phone_invalid"),
    LOGIN_UPDATE_PHONE_NUMBER_PHONE_TAPPED("login_update_phone_number_phone_tapped"),
    LOGIN_UPDATE_PHONE_NUMBER_SUBMIT_TAPPED("login_update_phone_number_submit_tapped"),
    LOGIN_UPDATE_PHONE_NUMBER_SUCCESS("login_update_phone_number_success"),
    NAVIGATION_DATA_PRIVACY_BACK_TAPPED("navigation_data_privacy_back_tapped"),
    NAVIGATION_MENU_ABOUT_TAPPED("navigation_menu_about_tapped"),
    NAVIGATION_MENU_ACCOUNT_SETTINGS_TAPPED("navigation_menu_account_settings_tapped"),
    NAVIGATION_MENU_ADDITIONAL_INFO_TAPPED("navigation_menu_additional_info_tapped"),
    NAVIGATION_MENU_ALEXA_TAPPED("navigation_menu_alexa_tapped"),
    NAVIGATION_MENU_DATA_PRIVACY_TAPPED("navigation_menu_data_privacy_tapped"),
    NAVIGATION_MENU_DEVICES_TAPPED("navigation_menu_devices_tapped"),
    NAVIGATION_MENU_GEOFENCES_TAPPED("navigation_menu_geofences_tapped"),
    NAVIGATION_MENU_HELP_AND_FEEDBACK_CANCEL_TAPPED("navigation_menu_help_and_feedback_cancel_tapped"),
    NAVIGATION_MENU_HELP_AND_FEEDBACK_METRO_TAPPED("navigation_menu_help_and_feedback_metro_tapped"),
    NAVIGATION_MENU_HELP_AND_FEEDBACK_TAPPED("navigation_menu_help_and_feedback_tapped"),
    NAVIGATION_MENU_HELP_AND_FEEDBACK_TMOBILE_TAPPED("navigation_menu_help_and_feedback_tmobile_tapped"),
    NAVIGATION_MENU_NOTIFICATIONS_FUEL_TAPPED("navigation_menu_notifications_fuel_tapped"),
    NAVIGATION_MENU_NOTIFICATIONS_LOW_FUEL_TAPPED("navigation_menu_notifications_low_fuel_tapped"),
    NAVIGATION_MENU_NOTIFICATIONS_SMART_FUEL_TAPPED("navigation_menu_notifications_smart_fuel_tapped"),
    NAVIGATION_MENU_NOTIFICATIONS_TAPPED("navigation_menu_notifications_tapped"),
    NAVIGATION_MENU_PAYMENT_METHODS_TAPPED("navigation_menu_payment_methods_tapped"),
    NAVIGATION_MENU_PROMOTIONAL_OFFERS_TAPPED("navigation_menu_promotional_offers_tapped"),
    NAVIGATION_MENU_TUTORIAL_TAPPED("navigation_menu_tutorial_tapped"),
    NAVIGATION_THIRD_PARTY_APPS("navigation_third_party_apps"),
    NOTIFICATIONS_CAR_DEVICE_CONFIGURE_NOTIFICATIONS_AIRFILTER_TAPPED("notifications_car_device_configure_notifications_airfilter_tapped"),
    NOTIFICATIONS_CAR_DEVICE_CONFIGURE_NOTIFICATIONS_BRAKE_FLUID_TAPPED("notifications_car_device_configure_notifications_brake_fluid_tapped"),
    NOTIFICATIONS_CAR_DEVICE_CONFIGURE_NOTIFICATIONS_CHECK_ENGINE_TAPPED("notifications_car_device_configure_notifications_check_engine_tapped"),
    NOTIFICATIONS_CAR_DEVICE_CONFIGURE_NOTIFICATIONS_DISTURBANCES_TAPPED("notifications_car_device_configure_notifications_disturbances_tapped"),
    NOTIFICATIONS_CAR_DEVICE_CONFIGURE_NOTIFICATIONS_DTC_TAPPED("notifications_car_device_configure_notifications_dtc_tapped"),
    NOTIFICATIONS_CAR_DEVICE_CONFIGURE_NOTIFICATIONS_LOW_BATTERY_TAPPED("notifications_car_device_configure_notifications_low_battery_tapped"),
    NOTIFICATIONS_CAR_DEVICE_CONFIGURE_NOTIFICATIONS_LOW_FUEL_TAPPED("notifications_car_device_configure_notifications_low_fuel_tapped"),
    NOTIFICATIONS_CAR_DEVICE_CONFIGURE_NOTIFICATIONS_MAINTENANCE_TAPPED("notifications_car_device_configure_notifications_maintenance_tapped"),
    NOTIFICATIONS_CAR_DEVICE_CONFIGURE_NOTIFICATIONS_RECALLS_TAPPED("notifications_car_device_configure_notifications_recalls_tapped"),
    NOTIFICATIONS_CAR_DEVICE_CONFIGURE_NOTIFICATIONS_SEATBELT_TAPPED("notifications_car_device_configure_notifications_seatbelt_tapped"),
    NOTIFICATIONS_CAR_DEVICE_CONFIGURE_NOTIFICATIONS_SPEED_LIMIT_TAPPED("notifications_car_device_configure_notifications_speed_limit_tapped"),
    NOTIFICATIONS_CAR_DEVICE_CONFIGURE_NOTIFICATIONS_TOW_TAPPED("notifications_car_device_configure_notifications_tow_tapped"),
    NOTIFICATIONS_CAR_DEVICE_CONFIGURE_NOTIFICATIONS_TRIP_COMPLETE_TAPPED("notifications_car_device_configure_notifications_trip_complete_tapped"),
    NOTIFICATIONS_CAR_DEVICE_CONFIGURE_NOTIFICATIONS_TRIP_START_TAPPED("notifications_car_device_configure_notifications_trip_start_tapped"),
    PAYMENT_ADD_PAYMENT_METHOD_DEBIT_OR_CREDIT_TAPPED("payment_add_payment_method_debit_or_credit_tapped"),
    PAYMENT_ADD_PAYMENT_METHOD_TAPPED("payment_add_payment_method_tapped"),
    PAYMENT_BACK_TAPPED("payment_back_tapped"),
    PAYMENT_EDIT_DELETE_TAPPED("payment_edit_delete_tapped"),
    PRIVACY_CENTER_CCPA_ABOUT_TAPPED("privacy_center_ccpa_about_tapped"),
    PRIVACY_CENTER_CCPA_REQUEST_ACCESS_TAPPED("privacy_center_ccpa_request_access_tapped"),
    PRIVACY_CENTER_CCPA_REQUEST_DETETION_TAPPED("privacy_center_ccpa_request_deletion_tapped"),
    ROADSIDE_ASSISTANCE_CALL_NOW_TAPPED("roadside_assistance_call_now_tapped"),
    SERVICE_SCHEDULE_COMPLETED_CONFIRM_TAPPED("service_schedule_completed_confirm_tapped"),
    SETTINGS_ROADSIDE_ASSISTANCE_TAP_CALL_NOW("settings_roadside_assistance_tap_call_now"),
    SETTINGS_ROADSIDE_ASSISTANCE_TAP_TOS("settings_roadside_assistance_tap_tos"),
    SETTINGS_ROADSIDE_ASSISTANCE_TAP_TOS_ACCEPTED("settings_roadside_assistance_tap_tos_accepted"),
    SETTINGS_ROADSIDE_ASSISTANCE_TAP_TOS_DECLINED("settings_roadside_assistance_tap_tos_declined"),
    SHOW_MAP_VIEW_DROP_DOWN_TAPPED("show_map_view_drop_down_tapped"),
    SPLASH_GET_MOJIOS_TIMEOUT("splash_get_mojios_timeout"),
    SPLASH_GET_USER_TIMEOUT("splash_get_user_timeout"),
    SPLASH_GET_VEHICLES_TIMEOUT("splash_get_vehicles_timeout"),
    SPLASH_REMOVE_OLD_OBSERVER_TIMEOUT("splash_remove_old_observer_timeout"),
    SPLASH_UPDATE_OBSERVER_TIMEOUT("splash_update_observer_timeout"),
    USER_ID_MISSING_FROM_DB_REQUEST("user_id_missing_from_db_request"),
    USER_INFO_MISSING_FROM_DB("user_info_missing_from_db"),

    /**
     * Events sent by the companion functions.
     */
    LOGIN("login"),
    /**
     * Sent by trackDelayedNotification, which takes its property names and values from the caller
     * instead of fixed keys.
     */
    DELAYED_NOTIFICATION("delayed_notification"),
    /**
     * trackOriginOfApplicationLaunchFromNotification chooses between this event and the next by
     * its isLaunch flag, and attaches the same three notification properties to either one.
     */
    NOTIFICATION_RECEIVED("notification_received"),
    APPLICATION_LAUNCHED_FROM_NOTIFICATION("application_launched_from_notification"),

    /**
     * Timeout of an API call whose callback names no more specific event.
     */
    TIMEOUT("timeout"),

    /**
     * Stands for "no event": it is never sent or recorded.
     */
    NULL(""),;

    /**
     * Track "Event"
     */
    fun track(context: Context, properties: Properties? = null) {
        // Without resources nothing is tracked, not even the debug record.
        val res = context.resources ?: return

        // NULL is never sent or recorded.
        if (res.getBoolean(R.bool.app_analytics_enabled) && this != NULL) {
            // Only the key, never the enum name, reaches the analytics client, and properties are
            // passed as given, possibly null. No result is checked, so the debug record below is
            // written whether or not the send is delivered.
            Analytics.with(context).track(key, properties)

            // A local debug record is saved in addition to the analytics call, and only when the
            // debug preference is on.
            if (Preference.SHOW_DEBUG_INFO.getBooleanValue(context, false)) {
                // The time is read here, on the caller's thread, before the coroutine starts, so
                // the record marks when track was called even if the IO save runs later. The DAO
                // sorts the log by this timestamp and then by id. Two events with the same
                // timestamp therefore appear in the order their saves reach the database, and
                // separately launched saves may not arrive in call order.
                val localTime = LocalTimeUtils.getCurrentLocalTime(context)

                // The persist object is looked up from the global Koin context on every
                // debug-enabled call, so Koin must already hold an AnalyticEventPersist definition
                // when an event is tracked with the debug preference on. With the preference off,
                // this lookup never runs.
                val analyticEventPersist: AnalyticEventPersist = KoinContextHandler.get().get()

                // The save runs fire-and-forget on a new IO scope that no lifecycle cancels.
                CoroutineScope(Dispatchers.IO).launch {
                    // Events carry no elapsed time; their properties are recorded as text.
                    val analyticEvent = AnalyticEvent(
                        localTime,
                        key,
                        properties?.toString(),
                        null
                    )

                    // save calls withContext(Dispatchers.IO) again, which is already the
                    // dispatcher here. The event is built with no id argument. If its id stays 0,
                    // the insert's nullif lets SQLite assign the next row id, so repeated
                    // identical events become separate rows instead of replacing each other.
                    analyticEventPersist.save(analyticEvent)
                }
            }
        }
    }

    /**
     * Holds the property keys and the helpers that build properties or traits before calling track
     * on a fixed constant. fromKey scans values() in declaration order on each call and returns
     * the first match. For example, fromKey("login_sign_up_success") gives LOGIN_SIGN_UP_SUCCESS,
     * while an unknown key such as "foo" gives NULL, which track then ignores without sending or
     * recording. An empty key also yields NULL, since that is NULL's own key.
     */
    companion object {

        /**
         * Event property constants.
         */
        val PROPERTIES_VEHICLE_ID = "vehicle_id"
        /**
         * Public keys for callers that build their own Properties before calling track. Changing
         * one of these strings changes the name under which its value is reported.
         */
        val PROPERTIES_TIRE_PRESSURE_STATUS_CODE = "tire_pressure_status_code"

        /**
         * These three keys are private and are used only by
         * trackOriginOfApplicationLaunchFromNotification, so both notification events always
         * report the same property names.
         */
        private val PROPERTIES_NOTIFICATION_ID = "notification_id"
        private val PROPERTIES_NOTIFICATION_TYPE = "notification_type"
        private val PROPERTIES_USER_ID = "user_id"

        /**
         * The event whose key is [key], or NULL when no event has it.
         */
        fun fromKey(key: String): Event = values().firstOrNull { it.key == key } ?: NULL

        /**
         * Track "Login": identifies the user to the analytics, then sends LOGIN.
         */
        fun login(context: Context, user: User) {
            // The same resource guard as in track: without resources, the user is not identified
            // and LOGIN is not sent.
            val res = context.resources ?: return

            // Only identify is gated here. The LOGIN send below goes through track, which reads
            // the same flag again, so with the flag off neither call reaches Segment.
            if (res.getBoolean(R.bool.app_analytics_enabled)) {
                // The traits carry the first and last name and only the first email address. When
                // emails is null or empty, the safe calls turn the email into null instead of
                // throwing.
                val traits = Traits()
                    .putFirstName(user.firstName)
                    .putLastName(user.lastName)
                    .putEmail(user.emails?.firstOrNull()?.address)
                // identify runs before LOGIN.track so that the LOGIN event which follows is
                // attributed to this user id by the Segment client.
                Analytics.with(context).identify(user.id, traits, null)
            }
            // No properties are passed, so the login event itself carries only its key; the user's
            // details travel with identify.
            LOGIN.track(context)
        }

        /**
         * Track "Notification received" (isLaunch false) or "Application launched from
         * notification" (isLaunch true, the default).
         */
        fun trackOriginOfApplicationLaunchFromNotification(
            context: Context,
            notificationId: String?,
            notificationType: String?,
            userId: String?,
            isLaunch: Boolean = true
        ) {
            // Without a notification id the screen was not opened from a notification, so there
            // is nothing to track. Intents carry "" rather than null for an omitted id.
            if (notificationId.isNullOrEmpty()) return

            // putValue returns the same Properties, which lets the calls chain. notificationType
            // and userId may be null and are passed through unchanged; only notificationId is
            // known to be non-empty at this point.
            val properties = Properties()
                .putValue(PROPERTIES_NOTIFICATION_ID, notificationId)
                .putValue(PROPERTIES_NOTIFICATION_TYPE, notificationType)
                .putValue(PROPERTIES_USER_ID, userId)
            // A caller that leaves out the flag gets the default true and reports a launch.
            // Passing false reports NOTIFICATION_RECEIVED with identical properties.
            val event = if (isLaunch) APPLICATION_LAUNCHED_FROM_NOTIFICATION else NOTIFICATION_RECEIVED
            // From here the usual track gating applies, so with analytics disabled these
            // properties are built and then dropped.
            event.track(context, properties)
        }

        /**
         * Track "Delayed notification" with the given (name, value) properties.
         */
        fun trackDelayedNotification(context: Context, vararg properties: Pair<String, String?>) {
            // A fresh Properties is always passed, even when no pairs are given. In that case
            // DELAYED_NOTIFICATION is sent with an empty property map rather than null, and the
            // debug record stores that empty map's text instead of null.
            val eventProperties = Properties()
            // Pairs are added in order into the map-backed Properties, so a name given twice keeps
            // the value of its last pair. For example, ("delay", "5") followed by ("delay", "7")
            // leaves delay set to "7". A null value is handed to putValue unchanged.
            properties.forEach { (name, value) -> eventProperties.putValue(name, value) }
            // Nothing is sent or recorded unless resources exist and the analytics flag is on, as
            // with every other event.
            DELAYED_NOTIFICATION.track(context, eventProperties)
        }
    }
}
