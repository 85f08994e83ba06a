package io.moj.motion.base.core.shared

/**
 * The kinds of driving infraction a trip's details list and highlight on the trip map.
 */
enum class InfractionType {
    RapidAccels,
    MinOverSpeedLimit,
    HarshBrakes,
    Cornering
}
