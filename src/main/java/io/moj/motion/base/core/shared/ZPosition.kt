package io.moj.motion.base.core.shared

/**
 * The drawing order of the things on a map: a higher [z] is drawn above a lower one.
 */
enum class ZPosition(val z: Float) {
    ROUTE(1f),
    EVENTS(2f),
    MARKERS(3f)
}
