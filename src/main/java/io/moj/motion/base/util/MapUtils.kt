package io.moj.motion.base.util

import android.view.View
import android.view.ViewTreeObserver

object MapUtils {

    /**
     * Told once the map's view has been laid out, when its size is known and camera bounds can be
     * applied to it.
     */
    interface MapLayoutListener {
        fun onMapLayout(mapView: View)
    }

    /**
     * Calls [listener] with [mapView] once the view has a size: at once if it is already laid out,
     * otherwise after its next layout pass.
     */
    fun initializeMapLayout(mapView: View, listener: MapLayoutListener) {
        if (mapView.width > 0 && mapView.height > 0) {
            listener.onMapLayout(mapView)
            return
        }
        mapView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (mapView.width > 0 && mapView.height > 0) {
                    mapView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    listener.onMapLayout(mapView)
                }
            }
        })
    }
}
