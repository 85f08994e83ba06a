/*
 * Defines the drawer's menu entries and which of them appear for the current build and user
 * settings. Each entry carries its title string, an optional icon, whether it stays tappable in
 * the adapter's empty state, and the text color attribute used when active. getNavigationItems
 * walks the entries in declaration order and keeps each one whose resource flag, flavour
 * capability, preference or helper check passes, so the drawer's order is the enum's order.
 * formattedTitle resolves the title and fills in any string arguments first.
 */
package io.moj.mobile.android.motion.ui.home.navdrawer

import android.content.Context
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.R
import io.moj.motion.base.helper.FlavourManager
import io.moj.motion.base.helper.isAutomaticCrashDetectionEnabled
import io.moj.motion.base.helper.isBrowseFaqEnabled
import io.moj.motion.base.helper.isMenuDevicesEnabled
import io.moj.motion.base.preferences.Preference
import org.koin.android.ext.android.getKoin

/**
 * enum for navigation fragment
 */
enum class NavigationItem(private @param:StringRes val titleResId: Int,
                          @param:DrawableRes val iconResId: Int,
                          val activeInEmptyState: Boolean,
                          @param:AttrRes val activeTextAttrColorId: Int,
                          private @param:StringRes vararg val titleArgResIds: Int) {

    //menu
    ACCOUNT(R.string.nav_account, 0, true, R.attr.bodyTextOneColor),
    DEVICES(R.string.nav_devices, 0, false, R.attr.bodyTextOneColor),
    AUTOMATIC_CRASH_NOTIFICATION(R.string.nav_automatic_crash_notification, 0, false, R.attr.bodyTextOneColor),
    PROMOTIONAL_OFFERS(R.string.nav_promotional_offers, 0, false, R.attr.bodyTextOneColor),
    NOTIFICATIONS(R.string.nav_notifications, 0, false, R.attr.bodyTextOneColor),
    GEOFENCES(R.string.nav_geofences, 0, false, R.attr.bodyTextOneColor),
    ALEXA(R.string.alexa, 0, true, R.attr.bodyTextOneColor),
    TUTORIAL(R.string.nav_tutorial, 0, true, R.attr.bodyTextOneColor),
    BROWSE_FAQ(R.string.nav_browse_faq, 0, true, R.attr.bodyTextOneColor),
    HELP_AND_FEEDBACK(R.string.nav_help, 0, true, R.attr.bodyTextOneColor),
    ADDITIONAL_INFO(R.string.nav_info, 0, true, R.attr.bodyTextOneColor),
    DATA_PRIVACY(R.string.nav_data_privacy, 0, true, R.attr.bodyTextOneColor),
    THIRD_PARTY_APPS(R.string.nav_third_party_apps, 0, true, R.attr.bodyTextOneColor),
    ABOUT(R.string.nav_about, 0, true, R.attr.bodyTextOneColor),
    CUSTOM_URL_1(R.string.menu_custom_url_1_title, 0, true, R.attr.bodyTextOneColor),
    CUSTOM_URL_2(R.string.menu_custom_url_2_title, 0, true, R.attr.bodyTextOneColor),
    CUSTOM_URL_3(R.string.menu_custom_url_3_title, 0, true, R.attr.bodyTextOneColor),

    //debug menu
    ANALYTICS(R.string.analytics, 0, true, R.attr.bodyTextOneColor),
    NETWORK(R.string.network, 0, true, R.attr.bodyTextOneColor);

    /**
     * Each argument resource id is turned into its string and spread into getString as format
     * arguments; no entry passes any, so the result is the plain title, for example ACCOUNT gives
     * the nav_account string unchanged.
     */
    fun formattedTitle(context: Context): String {
        val titleArgs = titleArgResIds.map { context.getString(it) }.toTypedArray()

        return context.getString(titleResId, *titleArgs)
    }

    companion object {

        /*current application by context*/
        private fun NavigationItem.Companion.getApp(context: Context) = context.applicationContext as App

        /**
         * Builds a fresh list on each call; if DEVICES is disabled and crash detection is enabled,
         * ACCOUNT is followed directly by AUTOMATIC_CRASH_NOTIFICATION.
         */
        fun getNavigationItems(context: Context): List<NavigationItem> {
            val navigationItems = ArrayList<NavigationItem>()

            // values() returns the entries in declaration order, which fixes the order of the
            // result.
            for (item in NavigationItem.values()) {
                // Every entry without its own case, here ACCOUNT and NOTIFICATIONS, falls to the
                // final else and is always added.
                when (item) {
                    DEVICES -> {
                        if (isMenuDevicesEnabled(context)) {
                            navigationItems.add(item)
                        }
                    }
                    AUTOMATIC_CRASH_NOTIFICATION -> {
                        if (isAutomaticCrashDetectionEnabled(context)) {
                            navigationItems.add(item)
                        }
                    }
                    // PROMOTIONAL_OFFERS is never added, whatever the configuration.
                    PROMOTIONAL_OFFERS -> Unit
                    // GEOFENCES is always added, with no flag checked.
                    GEOFENCES -> navigationItems.add(item)
                    DATA_PRIVACY -> {
                        // The safe call makes null resources count as false, so the entry is
                        // hidden rather than crashing; the other boolean flags below follow the
                        // same pattern.
                        val dataPrivacyEnabled = context.resources?.getBoolean(R.bool.menu_data_privacy_enabled) == true
                        if (dataPrivacyEnabled) {
                            navigationItems.add(item)
                        }
                    }
                    ALEXA -> {
                        // FlavourManager is fetched from Koin through the App instance on every
                        // call, so it has to be registered before the drawer is built, or get
                        // throws.
                        if (getApp(context).getKoin().get<FlavourManager>().supportAlexa()) {
                            navigationItems.add(item)
                        }
                    }
                    THIRD_PARTY_APPS -> {
                        if (getApp(context).getKoin().get<FlavourManager>().supportsThirdPartyApps()) {
                            navigationItems.add(item)
                        }
                    }
                    TUTORIAL -> {
                        val showTutorial = context.resources?.getBoolean(R.bool.menu_show_tutorial) == true
                        if (showTutorial) {
                            navigationItems.add(item)
                        }
                    }
                    BROWSE_FAQ -> {
                        if (isBrowseFaqEnabled(context)) {
                            navigationItems.add(item)
                        }
                    }
                    HELP_AND_FEEDBACK -> {
                        val menuHelpFeedbackEnabled = context.resources?.getBoolean(R.bool.menu_help_feedback_enabled) == true
                        if (menuHelpFeedbackEnabled) {
                            navigationItems.add(item)
                        }
                    }
                    ADDITIONAL_INFO -> {
                        val menuInfoEnabled = context.resources?.getBoolean(R.bool.menu_info_enabled) == true
                        if (menuInfoEnabled) {
                            navigationItems.add(item)
                        }
                    }
                    // Both debug entries share one check, so they appear or disappear together;
                    // with no stored value the preference reads false and both stay hidden.
                    ANALYTICS, NETWORK -> {
                        //Show debug menu when the debug info preference is enabled
                        if (Preference.SHOW_DEBUG_INFO.getBooleanValue(context, false)) {
                            navigationItems.add(item)
                        }
                    }
                    CUSTOM_URL_1 -> {
                        // A custom link entry is shown only when its title resource is non-empty,
                        // so a blank title hides it, and null resources hide it too. CUSTOM_URL_2
                        // and CUSTOM_URL_3 follow the same rule.
                        val menuCustomUrl1 = context.resources?.getString(R.string.menu_custom_url_1_title)
                        if (!menuCustomUrl1.isNullOrEmpty()) {
                            navigationItems.add(item)
                        }
                    }
                    CUSTOM_URL_2 -> {
                        val menuCustomUrl2 = context.resources?.getString(R.string.menu_custom_url_2_title)
                        if (!menuCustomUrl2.isNullOrEmpty()) {
                            navigationItems.add(item)
                        }
                    }
                    CUSTOM_URL_3 -> {
                        val menuCustomUrl3 = context.resources?.getString(R.string.menu_custom_url_3_title)
                        if (!menuCustomUrl3.isNullOrEmpty()) {
                            navigationItems.add(item)
                        }
                    }
                    else -> navigationItems.add(item)
                }
            }

            return navigationItems
        }
    }
}
