/*
 * Shows the detail screen for one vehicle notification: oil level, oil pressure, brake fluid or
 * tire pressure. It picks the image and texts by comparing the notification title from its
 * arguments, ignoring case, against localized string resources. onCreateView reads the title and
 * timestamp, binds the views and fills them for the first matching kind. onAssetLoaded stores the
 * asset's vehicle and device, writes the relative "last updated" time and swaps in the static tire
 * pressure page for titles that match no kind. getScreenProperties reports the vehicle id, which
 * stays null until onAssetLoaded has run, and the tire pressure status code recorded during
 * onCreateView.
 */
package io.moj.mobile.android.motion.ui.settings.notifications.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.segment.analytics.Properties
import io.moj.java.sdk.model.Mojio
import io.moj.java.sdk.model.Vehicle
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.android.motion.data.model.DecoratedVehicle
import io.moj.mobile.android.motion.data.model.Device
import io.moj.mobile.module.utility.android.common.TimeUtils
import io.moj.motion.base.analytics.Screen

class NotificationDetailFragment : BaseAssetNotificationDetailFragment() {
    /**
     * Set only in onAssetLoaded, so any earlier read of it, including through getScreenProperties,
     * sees null.
     */
    private var vehicle: Vehicle? = null
    private var mojio: Mojio? = null
    private var decoratedVehicle: DecoratedVehicle? = null
    /**
     * Holds the localized text of the matched tire pressure resource. Only the four tire pressure
     * branches set it, so it stays null for oil, brake fluid and unmatched titles.
     */
    private var tirePressStatusCode: String? = null

    /**
     * Both values may be null. The status code is resource text rather than a resource id, so the
     * reported value depends on the device locale.
     */
    override fun getScreenProperties(): Properties {
        return Properties().apply {
            putValue(Screen.PROPERTIES_VEHICLE_ID, vehicle?.id)
            putValue(Screen.PROPERTIES_TIRE_PRESSURE_STATUS_CODE, tirePressStatusCode)
        }
    }

    /**
     * Stays null when the arguments lack the title. A null title equals no resource text, so no
     * branch matches and onAssetLoaded shows the static page.
     */
    private var notificationTitle: String? = null

    /**
     * Each view reference below is bound only when both context and arguments are present.
     * Otherwise every later safe call on them does nothing.
     */
    private var lastUpdated: TextView? = null
    private var oilImg: ImageView? = null
    private var txtTitle: TextView? = null
    private var txtSubTitleOne: TextView? = null
    private var txtMessageOne: TextView? = null
    private var txtSubTitleTwo: TextView? = null
    private var txtMessageTwo: TextView? = null

    /**
     * Chooses content from the title alone and needs no loaded asset, so the page is filled before
     * onAssetLoaded supplies the vehicle.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_notification_detail_oil, container, false)
        // Inside the nested run blocks, getString and getLong resolve to the Bundle, the innermost
        // receiver. getLong gives 0 when the timestamp is missing.
        context?.run {
            arguments?.run {
                notificationTitle = getString(ARG_NOTIFICATION_TITLE)
                timestamp = getLong(ARG_TIMESTAMP)
                lastUpdated = view.findViewById(R.id.lastUpdated)
                oilImg = view.findViewById(R.id.img_oil_notification)
                txtTitle = view.findViewById(R.id.txt_oil_notification_title)
                txtSubTitleOne = view.findViewById(R.id.txt_oil_notification_subtitle_one)
                txtMessageOne = view.findViewById(R.id.txt_oil_notification_message_one)
                txtSubTitleTwo = view.findViewById(R.id.txt_oil_notification_subtitle_two)
                txtMessageTwo = view.findViewById(R.id.txt_oil_notification_message_two)
                // Branches are tried top to bottom and the first match wins. The comparison is
                // against localized text, so a title in another locale matches nothing. A title
                // that differs from a resource text only in letter case still matches. With no
                // else branch, unmatched titles keep the layout defaults until onAssetLoaded runs.
                when {
                    notificationTitle.equals(getTitleFromResId(R.string.oil_alert_low_level), true) -> {
                        oilImg?.setImageResource(R.drawable.ic_oil_warning)
                        txtTitle?.setText(R.string.notifications_details_low_oil_level_title)
                        txtSubTitleOne?.setText(R.string.notifications_details_subtitle_what_this_means)
                        txtMessageOne?.setText(R.string.notifications_details_low_oil_level_message_one)
                        // Every branch sets the second subtitle and message visible, so both show
                        // whatever the layout's initial visibility is.
                        txtSubTitleTwo?.visibility = View.VISIBLE
                        txtMessageTwo?.visibility = View.VISIBLE
                        txtSubTitleTwo?.setText(R.string.notifications_details_subtitle_next_steps)
                        txtMessageTwo?.setText(R.string.notifications_details_low_oil_level_message_two)
                    }
                    // The very low case reuses both low level messages and differs only in its
                    // title text.
                    notificationTitle.equals(getTitleFromResId(R.string.oil_alert_very_low_level), true) -> {
                        oilImg?.setImageResource(R.drawable.ic_oil_warning)
                        txtTitle?.setText(R.string.notifications_details_very_low_oil_level_title)
                        txtSubTitleOne?.setText(R.string.notifications_details_subtitle_what_this_means)
                        txtMessageOne?.setText(R.string.notifications_details_low_oil_level_message_one)
                        txtSubTitleTwo?.visibility = View.VISIBLE
                        txtMessageTwo?.visibility = View.VISIBLE
                        txtSubTitleTwo?.setText(R.string.notifications_details_subtitle_next_steps)
                        txtMessageTwo?.setText(R.string.notifications_details_low_oil_level_message_two)
                    }
                    notificationTitle.equals(getTitleFromResId(R.string.oil_alert_high_level), true) -> {
                        oilImg?.setImageResource(R.drawable.ic_oil_warning)
                        txtTitle?.setText(R.string.notifications_details_high_oil_level_title)
                        txtSubTitleOne?.setText(R.string.notifications_details_subtitle_what_this_means)
                        txtMessageOne?.setText(R.string.notifications_details_high_oil_level_message_one)
                        txtSubTitleTwo?.visibility = View.VISIBLE
                        txtMessageTwo?.visibility = View.VISIBLE
                        txtSubTitleTwo?.setText(R.string.notifications_details_subtitle_next_steps)
                        txtMessageTwo?.setText(R.string.notifications_details_high_oil_level_message_two)
                    }
                    notificationTitle.equals(getTitleFromResId(R.string.oil_alert_low_pressure), true) -> {
                        oilImg?.setImageResource(R.drawable.ic_oil_warning)
                        txtTitle?.setText(R.string.notifications_details_oil_pressure_title)
                        txtSubTitleOne?.setText(R.string.notifications_details_subtitle_what_this_means)
                        txtMessageOne?.setText(R.string.notifications_details_oil_pressure_message_one)
                        txtSubTitleTwo?.visibility = View.VISIBLE
                        txtMessageTwo?.visibility = View.VISIBLE
                        txtSubTitleTwo?.setText(R.string.notifications_details_subtitle_next_steps)
                        txtMessageTwo?.setText(R.string.notifications_details_oil_pressure_message_two)
                    }
                    // The brake fluid case reuses the oil image view for its own drawable.
                    notificationTitle.equals(getTitleFromResId(R.string.vehicle_timeline_type_brake_fluid_level_screen_title), true) -> {
                        oilImg?.setImageResource(R.drawable.ic_brake_fluid)
                        txtTitle?.setText(R.string.notifications_details_brake_fluid_level_alert_title)
                        txtSubTitleOne?.setText(R.string.notifications_details_subtitle_what_this_means)
                        txtMessageOne?.setText(R.string.notifications_details_brake_fluid_level_alert_message_one)
                        txtSubTitleTwo?.visibility = View.VISIBLE
                        txtMessageTwo?.visibility = View.VISIBLE
                        txtSubTitleTwo?.setText(R.string.notifications_details_subtitle_next_steps)
                        txtMessageTwo?.setText(R.string.notifications_details_brake_fluid_level_alert_message_two)
                    }
                    // Records the resource text, not the incoming title, so the analytics value
                    // keeps the resource's letter case even when the title differs in case.
                    notificationTitle.equals(getTitleFromResId(R.string.vehicle_dtc_tire_pressure_very_low), true) -> {
                        tirePressStatusCode = context?.getString(R.string.vehicle_dtc_tire_pressure_very_low)
                        oilImg?.setImageResource(R.drawable.tire_pressure_critical)
                        txtTitle?.setText(R.string.notifications_details_tire_pressure_very_low_title)
                        txtSubTitleOne?.setText(R.string.notifications_details_subtitle_what_this_means)
                        txtMessageOne?.setText(R.string.notifications_details_tire_pressure_message_one)
                        txtSubTitleTwo?.visibility = View.VISIBLE
                        txtMessageTwo?.visibility = View.VISIBLE
                        txtSubTitleTwo?.setText(R.string.notifications_details_subtitle_next_steps)
                        txtMessageTwo?.setText(R.string.notifications_details_tire_pressure_very_low_message_two)
                    }
                    // The sensor error case shares the first message with the other tire cases and
                    // has its own second message.
                    notificationTitle.equals(getTitleFromResId(R.string.vehicle_dtc_tire_pressure_sensor_error), true) -> {
                        tirePressStatusCode = context?.getString(R.string.vehicle_dtc_tire_pressure_sensor_error)
                        oilImg?.setImageResource(R.drawable.tire_pressure)
                        txtTitle?.setText(R.string.notifications_details_tire_pressure_sensor_error_title)
                        txtSubTitleOne?.setText(R.string.notifications_details_subtitle_what_this_means)
                        txtMessageOne?.setText(R.string.notifications_details_tire_pressure_message_one)
                        txtSubTitleTwo?.visibility = View.VISIBLE
                        txtMessageTwo?.visibility = View.VISIBLE
                        txtSubTitleTwo?.setText(R.string.notifications_details_subtitle_next_steps)
                        txtMessageTwo?.setText(R.string.notifications_details_tire_pressure_sensor_error_message_two)
                    }
                    notificationTitle.equals(getTitleFromResId(R.string.vehicle_dtc_tire_pressure_low), true) -> {
                        tirePressStatusCode = context?.getString(R.string.vehicle_dtc_tire_pressure_low)
                        oilImg?.setImageResource(R.drawable.tire_pressure)
                        txtTitle?.setText(R.string.notifications_details_tire_pressure_title)
                        txtSubTitleOne?.setText(R.string.notifications_details_subtitle_what_this_means)
                        txtMessageOne?.setText(R.string.notifications_details_tire_pressure_message_one)
                        txtSubTitleTwo?.visibility = View.VISIBLE
                        txtMessageTwo?.visibility = View.VISIBLE
                        txtSubTitleTwo?.setText(R.string.notifications_details_subtitle_next_steps)
                        txtMessageTwo?.setText(R.string.notifications_details_tire_pressure_message_two)
                    }
                    // The generic tire pressure title gets the same static page as unmatched
                    // titles. It is also listed in onAssetLoaded, so the static page is not drawn
                    // a second time.
                    notificationTitle.equals(getTitleFromResId(R.string.vehicle_timeline_type_tire_pressure), true) -> {
                        tirePressStatusCode = context?.getString(R.string.vehicle_timeline_type_tire_pressure)
                        showStaticPage()
                    }
                }
            }
        }
        return view
    }

    /**
     * Asset or device may be null, and the stored fields then become null too.
     */
    override fun onAssetLoaded(asset: Asset?, device: Device?) {
        decoratedVehicle = asset?.vehicle
        vehicle = asset?.vehicle?.vehicle
        mojio = device?.mojio
        // Uses the timestamp read from the arguments. If it was absent, this shows the time
        // relative to epoch 0.
        lastUpdated?.text = TimeUtils.getRelativeTimeSpanString(context, timestamp)
        // The condition must list exactly the titles handled in onCreateView. A title added there
        // but not here would have its content overwritten by the static page once the asset loads.
        // getTitleFromResId here is not guarded by a context check.
        if (!notificationTitle.equals(getTitleFromResId(R.string.oil_alert_low_level), true) &&
            !notificationTitle.equals(getTitleFromResId(R.string.oil_alert_very_low_level), true) &&
            !notificationTitle.equals(getTitleFromResId(R.string.oil_alert_high_level), true) &&
            !notificationTitle.equals(getTitleFromResId(R.string.oil_alert_low_pressure), true) &&
            !notificationTitle.equals(getTitleFromResId(R.string.vehicle_timeline_type_brake_fluid_level_screen_title), true) &&
            !notificationTitle.equals(getTitleFromResId(R.string.vehicle_dtc_tire_pressure_very_low), true) &&
            !notificationTitle.equals(getTitleFromResId(R.string.vehicle_dtc_tire_pressure_sensor_error), true) &&
            !notificationTitle.equals(getTitleFromResId(R.string.vehicle_dtc_tire_pressure_low), true) &&
            !notificationTitle.equals(getTitleFromResId(R.string.vehicle_timeline_type_tire_pressure), true)
        ) {
            showStaticPage()
        }
    }

    /**
     * Fills the same seven views as the branches, with the static tire image and the unknown next
     * steps message.
     */
    private fun showStaticPage() {
        oilImg?.setImageResource(R.drawable.tire_pressure_static)
        txtTitle?.setText(R.string.notifications_details_tire_pressure_static_title)
        txtSubTitleOne?.setText(R.string.notifications_details_subtitle_what_this_means)
        txtMessageOne?.setText(R.string.notifications_details_tire_pressure_message_one)
        txtSubTitleTwo?.visibility = View.VISIBLE
        txtMessageTwo?.visibility = View.VISIBLE
        txtSubTitleTwo?.setText(R.string.notifications_details_subtitle_next_steps)
        txtMessageTwo?.setText(R.string.notifications_details_tire_pressure_unknown_next_steps)
    }

    /**
     * requireContext throws IllegalStateException when the fragment is not attached. onCreateView
     * is guarded by context?.run, but onAssetLoaded calls this without a guard.
     */
    private fun getTitleFromResId(resourceId: Int): String {
        return requireContext().getString(resourceId)
    }

    companion object {
        private val TAG = NotificationDetailFragment::class.java.simpleName
        private const val ARG_NOTIFICATION_TITLE = "ARG_NOTIFICATION_TITLE"
        private const val ARG_TIMESTAMP = "ARG_TIMESTAMP"

        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds, one day.
         */
        private const val ONE_DAY = 86400000L

        /**
         * Each property returns one of the string resource ids that onCreateView and onAssetLoaded
         * compare the title against.
         */
        private val TITLE_VERY_LOW_OIL_LEVEL
            get() = R.string.oil_alert_very_low_level
        private val TITLE_LOW_OIL_LEVEL
            get() = R.string.oil_alert_low_level
        private val TITLE_HIGH_OIL_LEVEL
            get() = R.string.oil_alert_high_level
        private val TITLE_LOW_OIL_PRESSURE
            get() = R.string.oil_alert_low_pressure
        private val TITLE_TIRE_PRESSURE_WARNING
            get() = R.string.vehicle_timeline_type_tire_pressure
        private val TITLE_LOW_BRAKE_FLUID_LEVEL
            get() = R.string.vehicle_timeline_type_brake_fluid_level_screen_title
        private val TITLE_TIRE_PRESSURE_CRITICAL
            get() = R.string.vehicle_dtc_tire_pressure_very_low
        private val TITLE_TIRE_PRESSURE_SENSOR_ERROR
            get() = R.string.vehicle_dtc_tire_pressure_sensor_error
        private val TITLE_TIRE_PRESSURE_LOW
            get() = R.string.vehicle_dtc_tire_pressure_low

        /**
         * Builds the base class bundle, then also stores the timestamp and notification title
         * under this class's keys, which are the keys onCreateView reads. The timestamp goes to
         * both bundles, and the title must be localized text for the comparisons to match.
         */
        fun newArguments(assetId: String, screenTitle: String, assetName: String?, timestamp: Long, notificationTitle: String): Bundle =
            BaseAssetNotificationDetailFragment.newArgument(assetId, screenTitle, assetName, timestamp).apply {
                putLong(ARG_TIMESTAMP, timestamp)
                putString(ARG_NOTIFICATION_TITLE, notificationTitle)
            }
    }
}
