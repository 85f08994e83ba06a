package io.moj.mobile.android.motion.ui.quick_stop

import com.google.android.gms.maps.UiSettings

/**
 * Turns all map gestures on or off at once. The maps library only has the setter; reading gives
 * whether every gesture is on.
 */
internal var UiSettings.isAllGesturesEnabled: Boolean
    get() = isScrollGesturesEnabled && isZoomGesturesEnabled && isTiltGesturesEnabled && isRotateGesturesEnabled
    set(value) = setAllGesturesEnabled(value)
