package io.moj.motion.base.map.streetview

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import io.moj.mobile.module.utility.android.extension.resolveColorAttr
import io.moj.motion.base.R

/**
 * Info window of the map markers: the marker's title with its snippet below, inside the default
 * window frame. Markers without a title show no info window.
 */
class CustomInfoAdapter(private val context: Context) : GoogleMap.InfoWindowAdapter {

    override fun getInfoWindow(marker: Marker): View? = null

    override fun getInfoContents(marker: Marker): View? {
        val title = marker.title ?: return null
        // 8dp around the text
        val padding = (8 * context.resources.displayMetrics.density).toInt()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(context).apply {
                text = title
                setTextColor(context.resolveColorAttr(R.attr.primaryForegroundColor))
            })
            marker.snippet?.let { snippet ->
                addView(TextView(context).apply {
                    text = snippet
                    setTextColor(context.resolveColorAttr(R.attr.primaryForegroundColor))
                })
            }
        }
    }
}
