/*
 * Shows a vehicle notification as three text fields filled from the fragment arguments, with
 * nothing taken from the loaded asset. newArguments builds the bundle on top of the base class's
 * asset arguments, and onCreateView reads the title and body back by the same keys, so the two
 * must stay in step. The subclasses add no behaviour of their own.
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
 * A vehicle notification shown as its title, its text and the time it was raised. Subclasses name
 * the kind of notification (low fuel, low battery, new vehicle).
 */
abstract class BaseVehicleNotificationDetailFragment : BaseAssetNotificationDetailFragment() {

    private var root: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_notification_detail_vehicle, container, false)
        root = view
        // A missing argument yields null, which leaves the text view empty instead of failing.
        view.findViewById<TextView>(R.id.txt_title).text = arguments?.getString(ARG_NOTIFICATION_TITLE)
        view.findViewById<TextView>(R.id.txt_body).text = arguments?.getString(ARG_CONTENT)
        // timestamp comes from the base class's arguments and is shown relative to the current
        // time.
        view.findViewById<TextView>(R.id.txt_date).text = TimeUtils.getRelativeTimeSpanString(requireContext(), timestamp)
        return view
    }

    /**
     * Kept empty: a loaded asset or device never changes what this screen shows.
     */
    override fun onAssetLoaded(asset: Asset?, device: Device?) {
        // The texts come from the notification itself.
    }

    companion object {
        const val ARG_NOTIFICATION_TITLE = "ARG_NOTIFICATION_TITLE"
        const val ARG_CONTENT = "ARG_CONTENT"

        /**
         * Both strings are required here but are read back as nullable, so a bundle built
         * elsewhere without them still displays.
         */
        fun newArguments(
            assetId: String,
            screenTitle: String,
            assetName: String,
            timestamp: Long,
            notificationTitle: String,
            content: String
        ): Bundle = newArgument(assetId, screenTitle, assetName, timestamp).apply {
            putString(ARG_NOTIFICATION_TITLE, notificationTitle)
            putString(ARG_CONTENT, content)
        }
    }
}
