/*
 * Shows a battery alert detail screen whose only bound value is the notification time, shown
 * relative to now. Its arguments are exactly the base asset bundle, with no extra keys, and it
 * ignores the asset load callback.
 */
package io.moj.mobile.android.motion.ui.settings.notifications.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.android.motion.data.model.Device
import io.moj.mobile.module.utility.android.common.TimeUtils

class BatteryPredictionFragment : BaseAssetNotificationDetailFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_notification_detail_battery_alert, container, false)
        // The timestamp comes from the base class, which is filled from the bundle that
        // newArguments builds.
        root.findViewById<TextView>(R.id.txt_date).text = TimeUtils.getRelativeTimeSpanString(context, timestamp)
        return root
    }

    override fun onAssetLoaded(asset: Asset?, device: Device?) {
        // Nothing to do
    }

    companion object {
        /**
         * Adds no keys of its own, so the layout's static content is all that is shown besides the
         * date.
         */
        fun newArguments(assetId: String, screenTitle: String, assetName: String?, timestamp: Long) =
            newArgument(assetId, screenTitle, assetName, timestamp)
    }
}
