package io.moj.motion.base.core.shared

/**
 * Where a map marker's image is anchored on its position, as fractions of the image's width (x)
 * and height (y): CENTER for round points (the trip's origin), BOTTOM for pins (the trip's end),
 * BOTTOM_EVENT for the event pins of a trip.
 */
enum class AnchorPos(val x: Float, val y: Float) {
    CENTER(0.5f, 0.5f),
    BOTTOM(0.5f, 1.0f),
    BOTTOM_EVENT(0.5f, 1.0f)
}
