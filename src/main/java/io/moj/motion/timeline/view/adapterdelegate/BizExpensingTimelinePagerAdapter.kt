/*
 * Builds the paged timeline list for a RecyclerView. The init block registers delegates for date
 * headers, trip cards, events and a loading footer. timelineTransformer turns raw timeline items
 * into a flat list of date headers, each followed by that date's item models. A trip-completed
 * item can be shown in several view states: notifyViewStateChanged swaps the model at a position
 * and records the chosen state in itemsState by item id, so later transforms rebuild the same
 * variant. The footer is added at construction and toggled with showFooter and hideFooter.
 */
package io.moj.motion.timeline.view.adapterdelegate

import android.content.Context
import io.moj.java.sdk.model.Vehicle
import io.moj.motion.base.core.adapterDelegate.ItemModel
import io.moj.motion.base.core.adapterDelegate.RecyclerDelegationAdapter
import io.moj.motion.base.helper.supportDriverScoring
import io.moj.motion.base.helper.timlineBizExpensingEnabled
import io.moj.motion.base.util.ContentUtils
import io.moj.motion.data.cache.timeline.TimelineItem
import io.moj.motion.data.cache.timeline.TimelineType

class BizExpensingTimelinePagerAdapter(
    context: Context,
    vehicle: Vehicle,
    onItemClickListener: (item: TimelineItem) -> Unit
) :
    RecyclerDelegationAdapter(context), OnItemStateChangedListener {
    /**
     * Per-item view state chosen through notifyViewStateChanged, keyed by TimelineItem.id;
     * timelineTransformer reads it so a reloaded page keeps each trip's selected variant.
     */
    val itemsState = HashMap<String, TimelineItemViewState>()
    /**
     * A single footer instance, so contains and remove in showFooter and hideFooter find the same
     * object that was added.
     */
    private val pageLoadView by lazy { TimelineListItemModel.PageLoadingItemModel() }
    /**
     * Read once at construction, so it decides both the trip delegate registered in init and the
     * default trip variant for this adapter's lifetime.
     */
    private val isDriverScoreEnabled = supportDriverScoring(context)

    /**
     * Guarded by contains, so repeated calls do not trigger extra full refreshes.
     */
    fun hideFooter() {
        if (items.contains(pageLoadView)) {
            items.remove(pageLoadView)
            this.notifyDataSetChanged()
        }
    }

    fun showFooter() {
        if (!items.contains(pageLoadView)) {
            items.add(pageLoadView)
            this.notifyDataSetChanged()
        }
    }


    init {
        addDelegate(DateAdapter(context))
        // The trip delegate is chosen once: with biz expensing off, the plain map delegate with
        // the click listener; with it on, the driver score delegate or the biz map delegate,
        // depending on isDriverScoreEnabled.
        addDelegate(
            if (!timlineBizExpensingEnabled(context)) {
                TripCompletedMapAdapter(
                    context,
                    this,
                    onItemClickListener
                )
            } else {
                if (isDriverScoreEnabled)
                    BizExpensingDriverScoreAdapter(
                        context,
                        this
                    ) else BizExpensingTripCompletedMapAdapter(
                    context,
                    this
                )
            }
        )
        addDelegate(BizExpensingTripCompletedTagAdapter(context, this))
        addDelegate(PageLoadingAdapter(context))
        addDelegate(BizExpensingTripCompletedEventAdapter(context, this))
        addDelegate(BizExpensingEventAdapter(context, vehicle))
        // The footer starts in the list, so the loading row shows before the first page arrives.
        items.add(pageLoadView)
    }


    override fun notifyViewStateChanged(position: Int, type: String) {
        // With driver scoring on, a request whose type equals MAP.value becomes DRIVER_SCORE, so
        // the map variant is replaced by the score variant.
        val state: TimelineItemViewState = if (isDriverScoreEnabled && (type == TimelineItemViewState.MAP.value))
            TimelineItemViewState.DRIVER_SCORE
        else
            TimelineItemViewState.fromValue(type)

        // -1 means there is no valid position, so return before indexing items.
        if (position == -1) {
            return
        }
        // The position must hold a trip item model; a date header or the footer there would fail
        // this cast.
        val timelineItem = (items[position] as TimelineListItemModel.TimelineItemModel).timelineItem
        val newItem = when (state) {
            TimelineItemViewState.DRIVER_SCORE -> TimelineListItemModel.TimelineItemDriverScoreModel(
                timelineItem
            )
            TimelineItemViewState.MAP -> TimelineListItemModel.TimelineItemMapModel(timelineItem)
            TimelineItemViewState.TAG -> TimelineListItemModel.TimelineItemTagModel(timelineItem)
            TimelineItemViewState.EVENT -> TimelineListItemModel.TimelineItemEventModel(timelineItem)
        }

        // Comparing model classes makes selecting the variant already shown a no-op, with no state
        // write or rebind.
        if (items[position]::class != newItem::class) {
            items[position] = newItem
            itemsState[timelineItem.id] = state
            notifyItemChanged(position)
        }
    }

    val timelineTransformer = object : Transform<TimelineItem> {
        override fun transform(items: List<TimelineItem>): List<ItemModel> {
            (items as ArrayList<TimelineItem>).sortByDescending { it.published }
            val list = items
                .filter {
                    val type = it.type
                    val summary = it.summary
                    // Low fuel items without a summary or with the generic fill-up advice are hidden
                    val shouldType =
                        it.type === TimelineType.LOW_FUEL && (summary == null || summary.startsWith(
                            "We recommend you fill up gas",
                            true
                        ))

                    // An item is kept only when it is not a hidden low-fuel entry and its type
                    // allows timeline display; a null type drops it.
                    !shouldType && type?.shouldShowOnTimeline ?: false
                }


            val groupsList = mutableListOf<ItemModel>()
            // Insertion order is kept, so date groups follow the order in which each date first
            // appears in the sorted list.
            val grouped: LinkedHashMap<String, ArrayList<TimelineItem>> = LinkedHashMap<String, ArrayList<TimelineItem>>()

            list.forEach { item ->
                val timeString =
                    ContentUtils.getTimeFormatted(item.startTime!!)
                val date = ContentUtils.formatTripDate(context, timeString)
                if (!grouped.containsKey(date)) {
                    grouped[date] = ArrayList()
                }
                grouped[date]?.add(item)
            }

            // Each group appends its header and then its items to groupsList, giving for example
            // [date A, trip, event, date B, event].
            val itemModels = grouped.map { (date, activityList) ->
                groupsList.add(TimelineListItemModel.DateItemModel().apply { this.formattedDate = date })

                activityList.map { item ->
                    val itemModel = when (item.type) {
                        TimelineType.TRIP_COMPLETED -> {
                            // A stored state wins. With no entry, the default is the driver score
                            // model when scoring is enabled, otherwise the map model.
                            when (itemsState[item.id]) {
                                TimelineItemViewState.DRIVER_SCORE -> TimelineListItemModel.TimelineItemDriverScoreModel(
                                    item
                                )
                                TimelineItemViewState.MAP -> TimelineListItemModel.TimelineItemMapModel(
                                    item
                                )
                                TimelineItemViewState.TAG -> TimelineListItemModel.TimelineItemTagModel(
                                    item
                                )
                                TimelineItemViewState.EVENT -> TimelineListItemModel.TimelineItemEventModel(
                                    item
                                )
                                else -> {
                                    if (isDriverScoreEnabled) {
                                        TimelineListItemModel.TimelineItemDriverScoreModel(item)
                                    } else {
                                        TimelineListItemModel.TimelineItemMapModel(item)
                                    }
                                }
                            }
                        }
                        else -> {
                            // Every non-trip type is shown as a generic event row.
                            TimelineListItemModel.EventItemModel(item)
                        }
                    }
                    groupsList.add(itemModel)
                }
            }
            return groupsList
        }
    }
}
