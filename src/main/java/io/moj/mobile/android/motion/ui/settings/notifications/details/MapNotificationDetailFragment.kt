/*
 * Renders a notification tied to a location: a title, an optional subtitle block, an optional
 * address, a relative time and a button that hands the coordinates to an external map app.
 * Everything comes from the bundle written by newArguments, which layers these keys over the base
 * class's asset arguments. onCreateView reads them back and sets each view's visibility. The
 * location getter rereads the bundle on every access, so the button's visibility and its click
 * follow the same stored value.
 */
package io.moj.mobile.android.motion.ui.settings.notifications.details

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.android.motion.data.model.Device
import io.moj.mobile.module.utility.android.common.TimeUtils

/**
 * A notification that happened at a place (for example a disturbance or a tow): its title,
 * subtitle, time and, when asked for, the address. The place opens in the map app.
 */
open class MapNotificationDetailFragment : BaseAssetNotificationDetailFragment() {

    /**
     * Null when no location was stored, which hides the map button.
     */
    protected val location: LatLng?
        get() = arguments?.getParcelable(ARG_LOCATION)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_notification_detail_map, container, false)
        // Throws if the fragment was created without arguments, unlike the nullable reads in the
        // vehicle detail screen.
        val args = requireArguments()
        root.findViewById<TextView>(R.id.txt_title).text = args.getString(ARG_NOTIFICATION_TITLE)
        root.findViewById<TextView>(R.id.txt_subtitle).apply {
            // Null parts are dropped before joining. Subtitle "Bumped" with no description gives
            // "Bumped", both present give two lines, and both null give "", which hides the view.
            val subtitle = listOfNotNull(args.getString(ARG_NOTIFICATION_SUBTITLE), args.getString(ARG_ADDITIONAL_DESCRIPTION))
                .joinToString("\n")
            text = subtitle
            visibility = if (subtitle.isEmpty()) View.GONE else View.VISIBLE
        }
        root.findViewById<TextView>(R.id.txt_address).apply {
            val address = args.getString(ARG_ADDRESS)
            text = address
            // The address shows only when the flag is set and the text is non-empty, so a stored
            // address can still be kept hidden.
            visibility = if (args.getBoolean(ARG_SHOW_ADDRESS) && !address.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
        root.findViewById<TextView>(R.id.txt_date).text = TimeUtils.getRelativeTimeSpanString(context, timestamp)
        root.findViewById<View>(R.id.btn_show_on_map).apply {
            visibility = if (location != null) View.VISIBLE else View.GONE
            // The click stays wired even when the button is hidden, and showOnMap checks the
            // location again before acting.
            setOnClickListener { showOnMap() }
        }
        return root
    }

    override fun onAssetLoaded(asset: Asset?, device: Device?) {
        // The place and texts come from the notification itself.
    }

    private fun showOnMap() {
        val latLng = location ?: return
        // The coordinates appear in both the path and the q query. For example, 49.28,-123.12
        // gives "geo:49.28,-123.12?q=49.28,-123.12".
        val uri = Uri.parse("geo:${latLng.latitude},${latLng.longitude}?q=${latLng.latitude},${latLng.longitude}")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // The intent starts only if an installed app can handle it. Otherwise the tap does
        // nothing, so no ActivityNotFoundException is thrown.
        if (intent.resolveActivity(requireContext().packageManager) != null) {
            startActivity(intent)
        }
    }

    companion object {
        const val ARG_LOCATION = "ARG_LOCATION"
        const val ARG_NOTIFICATION_TITLE = "ARG_NOTIFICATION_TITLE"
        const val ARG_NOTIFICATION_SUBTITLE = "ARG_NOTIFICATION_SUBTITLE"
        const val ARG_SHOW_ADDRESS = "ARG_SHOW_ADDRESS"
        const val ARG_ADDRESS = "ARG_ADDRESS"
        const val ARG_ADDITIONAL_DESCRIPTION = "ARG_ADDITIONAL_DESCRIPTION"
        const val ARG_ONLINE = "ARG_ONLINE"

        fun newArguments(
            assetId: String,
            screenTitle: String,
            assetName: String,
            latLng: LatLng?,
            timestamp: Long,
            notificationTitle: String,
            notificationSubtitle: String?,
            showAddress: Boolean,
            notificationAddress: String?,
            additionalDescription: String?,
            online: Boolean
        ): Bundle = newArgument(assetId, screenTitle, assetName, timestamp).apply {
            putParcelable(ARG_LOCATION, latLng)
            putString(ARG_NOTIFICATION_TITLE, notificationTitle)
            putString(ARG_NOTIFICATION_SUBTITLE, notificationSubtitle)
            putBoolean(ARG_SHOW_ADDRESS, showAddress)
            putString(ARG_ADDRESS, notificationAddress)
            putString(ARG_ADDITIONAL_DESCRIPTION, additionalDescription)
            putBoolean(ARG_ONLINE, online)
        }
    }
}
