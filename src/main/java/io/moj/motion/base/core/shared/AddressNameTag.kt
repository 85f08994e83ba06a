package io.moj.motion.base.core.shared

/**
 * Tag of a map marker placed at an address: the address shown in its info window and the name
 * (e.g. the vehicle's) that the Street View screen opened from it is titled with.
 */
data class AddressNameTag(
    val address: String?,
    val name: String?
)
