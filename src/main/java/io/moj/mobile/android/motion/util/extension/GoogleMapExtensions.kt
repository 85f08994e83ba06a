package io.moj.mobile.android.motion.util.extension

import android.graphics.Bitmap
import com.google.android.gms.maps.GoogleMap
import io.moj.motion.base.core.shared.MojioFeature
import io.moj.motion.base.extention.setFeature as setMapFeature

/**
 * Adds one uncached marker showing [bitmap] at the feature's position (see base.extention).
 */
fun GoogleMap.setFeature(feature: MojioFeature, bitmap: Bitmap) {
    setMapFeature(feature, bitmap)
}
