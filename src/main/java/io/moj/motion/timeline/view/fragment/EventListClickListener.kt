package io.moj.motion.timeline.view.fragment

import io.moj.motion.base.core.adapterDelegate.ItemModel

/**
 * Told when an event row of a trip's event list is tapped.
 */
interface EventListClickListener {
    fun OnItemClick(item: ItemModel)
}
