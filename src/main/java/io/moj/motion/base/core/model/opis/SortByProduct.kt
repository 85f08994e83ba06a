package io.moj.motion.base.core.model.opis

/**
 * The fuel whose price orders the stations of a fuel request; the request sends the ordinal.
 */
enum class SortByProduct {
    Unleaded
}
