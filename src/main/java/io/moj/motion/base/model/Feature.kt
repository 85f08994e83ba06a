package io.moj.motion.base.model

/**
 * Vehicle features whose notifications and screens depend on the device or the build (see
 * FlavourManager.isFeatureSupported). COMMON stands for what every vehicle supports.
 */
enum class Feature {
    COMMON,
    SEATBELTS,
    BRAKE_FLUID,
    SMART_MAINTENANCE,
    SMART_FUEL,
    LOW_FUEL
}
