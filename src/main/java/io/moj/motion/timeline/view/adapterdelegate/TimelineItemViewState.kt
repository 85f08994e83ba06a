/*
 * Maps string keys to timeline view states through a lookup built once from each constant's value.
 */
package io.moj.motion.timeline.view.adapterdelegate

enum class TimelineItemViewState(val value: String) {
    DRIVER_SCORE("score"),
    MAP("map"),
    TAG("tag"),
    EVENT("event");

    companion object {
        private val mapping = values().associateBy(TimelineItemViewState::value)
        /**
         * Unknown keys throw instead of returning null.
         */
        fun fromValue(value: String): TimelineItemViewState =
            mapping[value] ?: throw IllegalStateException("Look up failed for ${javaClass.declaringClass}")
    }
}
