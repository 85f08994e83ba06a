package io.moj.motion.timeline.view.fragment

import io.moj.motion.base.core.adapterDelegate.ItemModel

/**
 * The timeline screen's side of TimelineHomeViewModel: taps on rows, the end of a sync and the
 * end of editing a trip's purpose or notes.
 */
interface TimelineItemEventListener {
    fun onItemClicked(item: ItemModel)

    fun onSyncCompleted()

    fun onEtFocusLost()
}
