package io.moj.motion.timeline.view.adapterdelegate

/**
 * Told by a timeline trip card that the user picked another view of the trip (map, tags, events or
 * driver score) for the row at position; type is the TimelineItemViewState value.
 */
interface OnItemStateChangedListener {
    fun notifyViewStateChanged(position: Int, type: String)
}
