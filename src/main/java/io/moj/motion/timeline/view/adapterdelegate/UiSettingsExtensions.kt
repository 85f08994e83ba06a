package io.moj.motion.timeline.view.adapterdelegate

import com.google.android.gms.maps.UiSettings

/**
 * All the map's gestures (scroll, zoom, tilt, rotate) at once: true when all are enabled.
 */
internal var UiSettings.isAllGesturesEnabled: Boolean
    get() = isScrollGesturesEnabled && isZoomGesturesEnabled &&
        isTiltGesturesEnabled && isRotateGesturesEnabled
    set(value) = setAllGesturesEnabled(value)
