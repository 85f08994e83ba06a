/*
 * Fills in a fixed oil-alert detail screen whose wording is picked by the notification title
 * passed in the fragment arguments. A caller builds those arguments with newArguments, which adds
 * the title to the base detail bundle. onCreateView later matches that title against four constant
 * alert names to choose which string resources go into the title, the two subtitles and the two
 * messages. onAssetLoaded only caches the loaded vehicle and device references on the fragment,
 * and the text chosen in onCreateView does not depend on them.
 */
package io.moj.mobile.android.motion.ui.settings.notifications.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.moj.java.sdk.model.Mojio
import io.moj.java.sdk.model.Vehicle
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.android.motion.data.model.DecoratedVehicle
import io.moj.mobile.android.motion.data.model.Device

class OilNotificationFragment : BaseAssetNotificationDetailFragment() {

    /**
     * Set by onAssetLoaded; stays null until an asset arrives, or when the asset has no vehicle.
     */
    private var decoratedVehicle: DecoratedVehicle? = null
    private var vehicle: Vehicle? = null
    private var mojio: Mojio? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_notification_detail_oil, container, false)

        // If the fragment is detached or was created without arguments, the inflated layout is
        // returned with its default text.
        if (context != null && arguments != null) {
            // retrieve arguments
            val title = arguments?.getString(ARG_NOTIFICATION_TITLE)

            // set copy
            val txtOilNotificationTitle = rootView.findViewById<TextView>(R.id.txt_oil_notification_title)
            val txtOilSubtitleOne = rootView.findViewById<TextView>(R.id.txt_oil_notification_subtitle_one)
            val txtOilMessageOne = rootView.findViewById<TextView>(R.id.txt_oil_notification_message_one)
            val txtOilSubtitleTwo = rootView.findViewById<TextView>(R.id.txt_oil_notification_subtitle_two)
            val txtOilMessageTwo = rootView.findViewById<TextView>(R.id.txt_oil_notification_message_two)
            // The comparison is exact and case-sensitive, so a title such as "oil level low alert"
            // matches no branch, and a null title leaves every view untouched.
            when (title) {
                TITLE_LOW_OIL_LEVEL -> {
                    txtOilNotificationTitle.setText(R.string.notifications_details_low_oil_level_title)
                    txtOilSubtitleOne.setText(R.string.notifications_details_subtitle_what_this_means)
                    txtOilMessageOne.setText(R.string.notifications_details_low_oil_level_message_one)
                    txtOilSubtitleTwo.setText(R.string.notifications_details_subtitle_next_steps)
                    txtOilMessageTwo.setText(R.string.notifications_details_low_oil_level_message_two)
                }
                // The very-low case reuses the low-level message resources, so only the heading
                // differs from the low-oil case.
                TITLE_VERY_LOW_OIL_LEVEL -> {
                    txtOilNotificationTitle.setText(R.string.notifications_details_very_low_oil_level_title)
                    txtOilSubtitleOne.setText(R.string.notifications_details_subtitle_what_this_means)
                    txtOilMessageOne.setText(R.string.notifications_details_low_oil_level_message_one)
                    txtOilSubtitleTwo.setText(R.string.notifications_details_subtitle_next_steps)
                    txtOilMessageTwo.setText(R.string.notifications_details_low_oil_level_message_two)
                }
                // Pressure and high-level alerts get their own message pairs, while both subtitles
                // are shared by all four cases.
                TITLE_LOW_OIL_PRESSURE -> {
                    txtOilNotificationTitle.setText(R.string.notifications_details_oil_pressure_title)
                    txtOilSubtitleOne.setText(R.string.notifications_details_subtitle_what_this_means)
                    txtOilMessageOne.setText(R.string.notifications_details_oil_pressure_message_one)
                    txtOilSubtitleTwo.setText(R.string.notifications_details_subtitle_next_steps)
                    txtOilMessageTwo.setText(R.string.notifications_details_oil_pressure_message_two)
                }
                TITLE_HIGH_OIL_LEVEL -> {
                    txtOilNotificationTitle.setText(R.string.notifications_details_high_oil_level_title)
                    txtOilSubtitleOne.setText(R.string.notifications_details_subtitle_what_this_means)
                    txtOilMessageOne.setText(R.string.notifications_details_high_oil_level_message_one)
                    txtOilSubtitleTwo.setText(R.string.notifications_details_subtitle_next_steps)
                    txtOilMessageTwo.setText(R.string.notifications_details_high_oil_level_message_two)
                }
            }
        }

        return rootView
    }

    /**
     * Each assignment uses safe calls, so a null asset or device clears the matching cached field
     * to null instead of throwing.
     */
    override fun onAssetLoaded(asset: Asset?, device: Device?) {
        decoratedVehicle = asset?.vehicle
        vehicle = asset?.vehicle?.vehicle
        mojio = device?.mojio
    }

    companion object {

        private val TAG = OilNotificationFragment::class.java.simpleName

        // oil fragment argument
        private const val ARG_NOTIFICATION_TITLE = "ARG_NOTIFICATION_TITLE"

        // Oil mapping
        private const val TITLE_LOW_OIL_LEVEL = "Oil Level Low Alert"
        private const val TITLE_VERY_LOW_OIL_LEVEL = "Oil Level Very Low Alert"
        private const val TITLE_LOW_OIL_PRESSURE = "Oil Pressure Low Alert"
        private const val TITLE_HIGH_OIL_LEVEL = "Oil Level High Alert"

        /**
         * Extends the base bundle from newArgument with the notification title, which is read back
         * under ARG_NOTIFICATION_TITLE in onCreateView.
         */
        fun newArguments(assetId: String, screenTitle: String, assetName: String?, timestamp: Long, notificationTitle: String): Bundle {
            val arg = BaseAssetNotificationDetailFragment.newArgument(assetId, screenTitle, assetName, timestamp)
            arg.putString(ARG_NOTIFICATION_TITLE, notificationTitle)
            return arg
        }
    }
}
