/*
 * Shows the fixed text of the air filter prediction notification and how long ago it arrived. The
 * title and message are string resources. The date comes from the timestamp that the base class
 * reads from the arguments in onCreate. onCreate runs before onCreateView, so the timestamp is set
 * when the date is shown.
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

/**
 * The air filter prediction notification: the filter is due for a change soon.
 */
class AirFilterPredictionFragment : BaseAssetNotificationDetailFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_notification_detail_vehicle, container, false)
        root.findViewById<TextView>(R.id.txt_title).setText(R.string.notifications_details_air_filter_title)
        root.findViewById<TextView>(R.id.txt_body).setText(R.string.notifications_details_air_filter_message)
        // With no timestamp in the arguments the base class sets 0, and that value is formatted as
        // given.
        root.findViewById<TextView>(R.id.txt_date).text = TimeUtils.getRelativeTimeSpanString(context, timestamp)
        return root
    }

    override fun onAssetLoaded(asset: Asset?, device: Device?) {
        // Nothing depends on the asset.
    }

    companion object {
        /**
         * Passes every value straight to the base newArgument, so the base class reads back the
         * keys it writes.
         */
        fun newArguments(assetId: String, screenTitle: String, assetName: String?, timestamp: Long) =
            newArgument(assetId, screenTitle, assetName, timestamp)
    }
}
