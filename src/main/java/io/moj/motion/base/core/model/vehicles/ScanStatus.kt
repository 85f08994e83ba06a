package io.moj.motion.base.core.model.vehicles

/**
 * The outcome of a tire scan. NONE (the default) carries no verdict of its own: as with
 * WEAR_FOUND, the issues listed with it decide the tire's health.
 */
enum class ScanStatus {
    NONE,
    NO_WEAR,
    WEAR_FOUND,
    NOT_A_TIRE
}
