package io.moj.motion.ui.features.vehicles.tires

/**
 * The tires a scan can be taken of. The ordinal is the value of the `tireLocation` attribute of
 * TireScanStatusComponent in layouts, so the order must not change.
 */
enum class TireLocation {
    LEFT_FRONT,
    RIGHT_FRONT,
    LEFT_REAR_INNER,
    RIGHT_REAR_INNER;

    /**
     * The name the server filters scan history by.
     */
    fun getType(): String = name
}
