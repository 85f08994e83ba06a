/*
 * Defines the closed set of timeline list rows: four kinds sharing one item-wrapping base, a
 * separate event row, a date row and a page-loading row.
 */
package io.moj.motion.timeline.view.adapterdelegate

import io.moj.motion.base.core.adapterDelegate.ItemModel
import io.moj.motion.data.cache.timeline.TimelineItem

/**
 * No subclass passes formattedDate, so it starts null and is set later.
 */
sealed class TimelineListItemModel(var formattedDate: String? = null) : ItemModel {
    class TimelineItemDriverScoreModel(timelineItem: TimelineItem) : TimelineItemModel(timelineItem)
    class TimelineItemMapModel(timelineItem: TimelineItem) : TimelineItemModel(timelineItem)
    class TimelineItemTagModel(timelineItem: TimelineItem) : TimelineItemModel(timelineItem)
    class TimelineItemEventModel(timelineItem: TimelineItem) : TimelineItemModel(timelineItem)
    data class EventItemModel(val timelineItem: TimelineItem) : TimelineListItemModel()
    /**
     * Open so the four models above can inherit timelineItem.
     */
    open class TimelineItemModel(val timelineItem: TimelineItem) : TimelineListItemModel()
    class DateItemModel : TimelineListItemModel()
    class PageLoadingItemModel : TimelineListItemModel()
}
