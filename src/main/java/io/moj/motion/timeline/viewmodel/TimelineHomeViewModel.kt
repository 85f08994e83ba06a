/*
 * Backs a vehicle's timeline screen. It keeps a local cache of timeline items filled from a data
 * source, and a separately fetched filtered list. Both are exposed as LiveData paired with the
 * vehicle, and the class also edits trip tags, purpose and notes. initTimelineApiWith chooses one
 * of three actions: drop the cache, sync newer items from the stored last-update instant, or page
 * older items. A Handler reruns it with sync every 20 seconds between startTimelineUpdateTask and
 * stopTimelineUpdateTask. Loaded pages are written to the cache rather than posted, so screens see
 * them through timelineDetails, while edits pass through updateTimelineDbWith, which patches the
 * filtered list and the cache together. Flags such as moreDataAvailable, moreFilteredDataAvailable
 * and shouldUpdateAdapter are mutable state shared between the coroutines and callers, and
 * setupItemSelectedListener must run before updateTripDetails or onItemClick.
 */
package io.moj.motion.timeline.viewmodel

import android.app.Application
import android.os.Handler
import android.util.Log

import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableLong
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.utils.TimeUtils
import io.moj.mobile.module.utility.android.arch.state.BaseResult
import io.moj.mobile.module.utility.android.extension.zipLiveData
import io.moj.motion.base.core.BaseVM
import io.moj.motion.base.core.adapterDelegate.ItemModel
import io.moj.motion.base.core.model.ExportFormat
import io.moj.motion.base.core.model.ModelStateError
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.AppConstants
import io.moj.motion.base.util.LocalTimeUtils
import io.moj.motion.base.util.ResponseType
import io.moj.motion.base.util.livedata.ConsumableEvent
import io.moj.motion.data.cache.timeline.TimelineItem
import io.moj.motion.data.cache.timeline.TimelineType
import io.moj.motion.data.cache.timeline.TripDetails
import io.moj.motion.data.datasource.TimelineDataSource
import io.moj.motion.data.repository.vehicle.VehicleInfoRepository
import io.moj.motion.timeline.R
import io.moj.motion.timeline.view.BizExpensingPagingFooterScrollListener
import io.moj.motion.timeline.view.adapterdelegate.TimelineListItemModel
import io.moj.motion.timeline.view.fragment.TimelineItemEventListener

import kotlin.math.max
import kotlin.properties.Delegates

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.joda.time.DateTime
import org.joda.time.Days
import org.threeten.bp.Instant
import org.threeten.bp.format.DateTimeFormatter

/**
 * Construction resets the timestamps and loads the vehicle, but makes no timeline request; that
 * waits for initTimelineApiWith, the paging methods or the periodic task.
 */
class TimelineHomeViewModel constructor(
    internal val timelineDataSource: TimelineDataSource,
    val vehicleId: String,
    val vehicleCreationTimestamp: Long,
    val vehicleName: String,
    val userEmail: String?,
    application: Application,
    private val vehicleInfoRepository: VehicleInfoRepository
) : BaseVM() {

    private lateinit var _timelineItem: LiveData<TimelineItem>
    /**
     * Holds the running filtered fetch so loadFilteredTimeline can skip overlapping calls or
     * cancel it on reset; a fetch sets it back to null when it gets a result.
     */
    private var currentTimelineFilterFetchJob: Job? = null
    /**
     * Set through setupItemSelectedListener; updateTripDetails and onItemClick throw
     * UninitializedPropertyAccessException if it was never set.
     */
    lateinit var itemEventCallback: TimelineItemEventListener
    /**
     * Guards updateTripTags: while true, further tag changes are dropped, not queued.
     */
    var tagRequestInProgress = false
    internal val _exportResponse = MutableLiveData<ConsumableEvent<ResponseType>>()
    val exportResponse: LiveData<ConsumableEvent<ResponseType>>
        get() = _exportResponse
    /**
     * Several branches below act on this list's current value, so their choice depends on what the
     * cache last delivered; every item written to the cache gets vehicleId set first.
     */
    val timelineDetails = timelineDataSource.timelinePersist.load(vehicleId)
    private var _vehicle = MutableLiveData<Vehicle>()
    /**
     * Pairs the cached list with the vehicle, so it depends on _vehicle, which loadVehicle fills.
     */
    val timelineDetailsAndVehicle: LiveData<Pair<List<TimelineItem>, Vehicle>> =
        zipLiveData(timelineDetails, _vehicle)
    val filteredTimeline = MutableLiveData<List<TimelineItem>>()
    val filteredTimelineAndVehicle: LiveData<Pair<List<TimelineItem>, Vehicle>> =
        zipLiveData(filteredTimeline, _vehicle)
    val filterTagsList = ObservableArrayList<String>()
    private val mApplication: Application = application
    val startTimestamp = ObservableLong(0)
    val endTimestamp = ObservableLong(0)
    val showError = MutableLiveData(false)
    val error = MutableLiveData<ModelStateError?>(null)
    /**
     * Notnull delegates throw IllegalStateException if read before written; the init block sets
     * both through initTimestamps before any method can read them.
     */
    private var pagingStartTimestamp by Delegates.notNull<Long>()
    private var pagingEndTimestamp by Delegates.notNull<Long>()
    val filterStartTimestamp = ObservableLong(0)
    val filterEndTimestamp = ObservableLong(0)
    /**
     * Set from each page response and back to true when a sync starts; false once a page is empty
     * or the server reports no more data.
     */
    var moreDataAvailable = true
    var moreFilteredDataAvailable = true
    /**
     * Cleared when a load fails or an edit should not refresh the list, and set again when a page
     * load starts or a tag post succeeds.
     */
    var shouldUpdateAdapter = true
    val vehicle: LiveData<Vehicle>
        get() = _vehicle
    /**
     * Set true by every edit through updateTimelineDbWith and back to false when a filtered fetch
     * answers, with success or error.
     */
    val refreshFilteredData = MutableLiveData(false)
    val timelineItem:LiveData<TimelineItem> get() = _timelineItem
    /**
     * Handler() binds to the Looper of the thread that builds the ViewModel, so the periodic sync
     * runs on that thread.
     */
    private val updateTimelineHandler = Handler()
    /**
     * Reposts itself after every run, giving one sync every 20000 ms (20 s) until
     * stopTimelineUpdateTask removes it.
     */
    private var updateTimelineRunnable: Runnable = object : Runnable {
        override fun run() {
            initTimelineApiWith(true)
            updateTimelineHandler.postDelayed(updateTimelineRunnable, 20000L)
        }
    }

    /**
     * Upper bound for both the full and the filtered ranges; initTimestamps reads it again on
     * every reset.
     */
    fun getEndTimestampToday(): Long {
        return LocalTimeUtils.getCurrentLocalTime(mApplication)
    }

    /**
     * Kept as an ISO instant string; an absent preference reads as empty and is replaced in init.
     */
    var lastUpdatedTimestamp =
        Preference.TIMELINE_LAST_UPDATE_TIMESTAMP.getValue(application) ?: ""

    /**
     * Runs after every property declared above it, so the paging delegates and timestamp fields
     * exist when initTimestamps writes them.
     */
    init {
        if (lastUpdatedTimestamp.isEmpty()) {
            // Stored as an ISO-8601 instant, the form DateTime.parse reads back in
            // initTimelineApiWith.
            lastUpdatedTimestamp = DateTimeFormatter.ISO_INSTANT.format(Instant.now())
            Preference.TIMELINE_LAST_UPDATE_TIMESTAMP.setValue(application, lastUpdatedTimestamp)
        }
        initTimestamps()
        loadVehicle()
    }

    /**
     * Runs on Dispatchers.IO, hence postValue. requireNotNull throws IllegalArgumentException in
     * the coroutine when the repository has no vehicle for this id, and that call then leaves
     * _vehicle without a value.
     */
    fun loadVehicle() {
        viewModelScope.launch(Dispatchers.IO) {
            _vehicle.postValue(
                requireNotNull(vehicleInfoRepository.getVehicleById(vehicleId)) { "Vehicle with id = $vehicleId not found" }
            )
        }
    }

    /**
     * The periodic task passes true; false asks for the page older than the cached items instead
     * of a delta.
     */
    fun initTimelineApiWith(syncRequired: Boolean) {
        val selectedAssetId = Preference.SELECTED_ASSET.getValue(mApplication) ?: ""
        // Whole days are counted from the stored update instant to now. A count above three drops
        // the cached timeline and reloads it, and the stored instant restarts from now. A
        // different selected asset also drops and reloads it.
        val days = Days.daysBetween(DateTime.parse(lastUpdatedTimestamp), DateTime.now()).days
        if (days > 3) {
            updateLastUpdateTimestamp()
            // The instant is read back because updateLastUpdateTimestamp only writes the
            // preference. Example: stored five days ago, days is 5, so the stamp moves to now and
            // the cache is cleared and reloaded.
            lastUpdatedTimestamp = Preference.TIMELINE_LAST_UPDATE_TIMESTAMP.getValue(mApplication)!!
            clearTimelineData()
        } else if (selectedAssetId == vehicleId) {
            if (timelineDetails.value.isNullOrEmpty().not()) {
                if (syncRequired) {
                    moreDataAvailable = true
                    lastUpdatedTimestamp =
                        Preference.TIMELINE_LAST_UPDATE_TIMESTAMP.getValue(mApplication)!!
                    // Non-empty cache with sync: the delta since the stored instant is requested,
                    // after re-reading it from the preference.
                    syncTimeline(lastUpdatedTimestamp)
                } else {
                    // Non-empty cache without sync: the last cached item's published time bounds
                    // the next older page; with 25 cached items the index is 24.
                    val lastUpdatedTimelineItemIndex: Int = timelineDetails.value?.size!! - 1
                    val oldestPublishedTime = TimeUtils.convertTimestampToMillis(
                        timelineDetails.value?.get(lastUpdatedTimelineItemIndex)?.published
                    )
                    loadTimelineWith(oldestPublishedTime)
                }
            } else {
                // Empty cache: the first page is requested with the default bound 0.
                loadTimelineWith()
            }
        } else {
            // Another asset is selected, so the cache is dropped and this vehicle's first page
            // reloaded.
            clearTimelineData()
        }
    }

    @Suppress("MissingPermission")
    internal fun clearTimelineData(reloadTimeline: Boolean = true) {
       viewModelScope.launch {
            timelineDataSource.timelinePersist.deleteAll()
            if (reloadTimeline) {
                initTimestamps()
                delay(AppConstants.DELAY_FOR_UI_RESET)
                loadTimelineWith()
            }
        }
    }

    @Suppress("MissingPermission")
    internal fun deleteTripStartedFromDB() {
        // GlobalScope is not cancelled with the ViewModel, and callers return before the delete
        // runs.
        GlobalScope.launch {
            timelineDataSource.timelinePersist.deleteByType(
                TimelineType.TRIP_STARTED
            )
        }
    }

    @Suppress("MissingPermission")
    internal fun deleteTripBuiltInEventsFromDB() {
        GlobalScope.launch {
            timelineDataSource.timelinePersist.deleteByType(
                TimelineType.EXITED_GEOFENCE
            )
            timelineDataSource.timelinePersist.deleteByType(
                TimelineType.ENTERED_GEOFENCE
            )
            timelineDataSource.timelinePersist.deleteByType(
                TimelineType.SPEED_LIMIT
            )
            timelineDataSource.timelinePersist.deleteByType(
                TimelineType.SEATBELT
            )
        }
    }

    /**
     * Replaces any listener set earlier.
     */
    fun setupItemSelectedListener(itemClickCallback: TimelineItemEventListener) {
        this.itemEventCallback = itemClickCallback
    }


    /**
     * Requests one page ending at timeStampTo and stores it in the cache; results reach the screen
     * through timelineDetails, not a return value. On a request error moreDataAvailable keeps its
     * old value.
     */
    internal fun loadTimelineWith(timeStampTo: Long = 0) {
        shouldUpdateAdapter = true
    viewModelScope.launch {
            when (val timelineEntities =
                timelineDataSource.getTimelineDetailsFromVehicleId(
                    vehicleId, timeStampTo
                )) {
                is BaseResult.Success -> {
                    // Success with no items is handled like the end of data: an empty
                    // ModelStateError is posted and paging stops.
                    if (timelineEntities.data == null || timelineEntities.data!!.entities == null || timelineEntities.data!!.entities!!.data.isNullOrEmpty()) {
                        shouldUpdateAdapter = false
                        showError.postValue(true)
                        error.postValue(ModelStateError())
                        moreDataAvailable = false
                    } else {
                        moreDataAvailable = timelineEntities.data!!.moreData
                        // A bubble reset with a non-empty cache drops the geofence, speed limit
                        // and seatbelt events and, after the delay, requests the same page again.
                        // The delete is not awaited, and the retry repeats while responses keep
                        // the reset flag and the cache stays non-empty.
                        if (timelineEntities.data!!.isBubbleReset && timelineDetails.value.isNullOrEmpty().not()) {
                            deleteTripBuiltInEventsFromDB()
                            delay(AppConstants.DELAY_FOR_UI_RESET)
                            loadTimelineWith(timeStampTo)
                        } else {
                            // Items get vehicleId so the cache query for this vehicle returns
                            // them.
                            timelineEntities.data!!.entities!!.data.forEach {
                                it.vehicleId = vehicleId
                            }
                            timelineDataSource.timelinePersist.insert(timelineEntities.data!!.entities!!.data)
                        }
                    }
                }
                is BaseResult.Error -> {
                    // Errors turn off the list update and surface uiMessage through error.
                    shouldUpdateAdapter = false
                    showError.postValue(true)
                    error.postValue(
                        ModelStateError(
                            error = timelineEntities.uiMessage
                        )
                    )
                }
            }
        }
    }

    /**
     * latestPublishedTimestamp must be non-null; the !! throws otherwise.
     */
    private fun syncTimeline(latestPublishedTimestamp: String?) {
        viewModelScope.launch {
            when (val timelineEntities =
                timelineDataSource.syncTimelineFromSpecificTimestamp(
                    vehicleId, latestPublishedTimestamp!!
                )) {
                is BaseResult.Success -> {
                    // Null data or a trip start found in the delta restarts from scratch. The
                    // cache is cleared in this coroutine before the first page is reloaded; the
                    // TRIP_STARTED delete is not awaited.
                    if (timelineEntities.data == null || timelineEntities.data!!.startTripFound) {
                        moreDataAvailable = true
                        timelineDataSource.timelinePersist.deleteAll()
                        initTimestamps()
                        delay(AppConstants.DELAY_FOR_UI_RESET)
                        deleteTripStartedFromDB()
                        loadTimelineWith()
                    } else if (timelineEntities.data!!.moreData) {
                        moreDataAvailable = true
                        val syncedItems = timelineEntities.data!!.entities?.data
                        syncedItems?.forEach { it.vehicleId = vehicleId }
                        syncedItems?.let { timelineDataSource.timelinePersist.insert(it) }
                        val lastLiveUpdatedTimestamp = syncedItems?.maxByOrNull {
                            TimeUtils.convertTimestampToMillis(it.published) ?: 0L
                        }?.published
                        syncTimeline(lastLiveUpdatedTimestamp ?: latestPublishedTimestamp)
                    } else if (timelineEntities.data!!.entities!!.data.isNullOrEmpty()) {
                        shouldUpdateAdapter = false
                        moreDataAvailable = false
                        val timestampTo =
                            TimeUtils.convertTimestampToMillis(latestPublishedTimestamp)
                        loadTimelineWith(timestampTo!!)
                    } else {
                        timelineEntities.data!!.entities!!.data.forEach {
                            it.vehicleId = vehicleId
                        }
                        timelineDataSource.timelinePersist.insert(timelineEntities.data!!.entities!!.data)
                    }
                }
                is BaseResult.Error -> {
                    shouldUpdateAdapter = false
                    showError.postValue(true)
                    error.postValue(
                        ModelStateError(
                            error = timelineEntities.uiMessage
                        )
                    )
                }
            }
        }
    }

    /**
     * Toggles the business tag of one trip: a present tag is deleted, an absent one is posted. The
     * item must be a TimelineItemMapModel, or the cast throws ClassCastException inside the
     * coroutine.
     */
    fun updateTag(item: ItemModel, position: Int): Unit {
        viewModelScope.launch {
            val timelineItem =
                item as TimelineListItemModel.TimelineItemMapModel
            val timelineItemResult = timelineItem.timelineItem.result
            val strType = timelineItemResult?.tags
                ?: ArrayList()

            // If the business tag is present it is deleted and dropped from the local tags; a
            // failed delete throws before that.
            if (strType.contains(mApplication.resources.getString(R.string.timeline_tag_type_business))) {
                val mDeleteResult = timelineDataSource.deleteTag(
                    timelineItemResult?.id!!,
                    mApplication.resources.getString(R.string.timeline_tag_type_business),
                    vehicleId
                )
                // Tags are copied into a new ArrayList without the business string before the item
                // is saved.
                timelineItem.timelineItem.result?.tags = ArrayList(strType.filter { it != mApplication.resources.getString(R.string.timeline_tag_type_business) })
                updateTimelineDbWith(timelineItem.timelineItem)
            } else {
                val mPostResult = timelineDataSource.updateTripTag(
                    timelineItemResult?.id!!,
                    mApplication.resources.getString(R.string.timeline_tag_type_business),
                    vehicleId, timelineItem.timelineItem
                )

                // Only a successful post saves the returned item; an error result leaves the cache
                // and the lists unchanged.
                if (mPostResult is BaseResult.Success) {
                    shouldUpdateAdapter = true
                    val newTimelineItem = mPostResult.data!!
                    updateTimelineDbWith(newTimelineItem)
                }
            }
        }
    }

    /**
     * Shared by every edit path: it patches the filtered list in memory and, once the cache has
     * delivered a value, writes the item to the cache too. Because it uses postValue, it works
     * from any thread.
     */
    private fun updateTimelineDbWith(updatedItem: TimelineItem) {
        updatedItem.vehicleId=vehicleId
        refreshFilteredData.postValue(true)
        updateFilteredTimelineItem(updatedItem)
        if (timelineDetails.value != null) {
            viewModelScope.launch {
                timelineDataSource.timelinePersist.insert(updatedItem)
            }
        }
    }

    /**
     * Nothing happens while the filtered list is null or empty.
     */
    private fun updateFilteredTimelineItem(updatedItem: TimelineItem) {
        val timelineList = filteredTimeline.value.takeIf { !it.isNullOrEmpty() }
        timelineList?.let {
            val updatedData: List<TimelineItem> =
                refreshTimelineItem(timelineList, updatedItem)
            filteredTimeline.postValue(updatedData)
        }
    }
    /**
     * Replaces the first item whose id matches. Lists this class posts to filteredTimeline are
     * ArrayLists, so the item is replaced in place and the same list object is returned; a list of
     * another type, or one with no match, comes back unchanged.
     */
    private fun refreshTimelineItem(
        timelineItems: List<TimelineItem>,
        updatedItem: TimelineItem
    ): List<TimelineItem> {
        val indexOfItem = timelineItems.indexOfFirst { it.id == updatedItem.id }
        if (indexOfItem != -1) {
            (timelineItems as? ArrayList<TimelineItem>)?.set(indexOfItem, updatedItem)
        }
        return timelineItems
    }

    fun loadFilteredTimeline(clearOldData: Boolean = false) {
        // Without a reset, nothing is fetched once the last response said there is no more
        // filtered data.
        if (moreFilteredDataAvailable || clearOldData) {
            if (clearOldData) {
                // cancel makes isActive false at once, so the check below lets the new fetch
                // start.
                currentTimelineFilterFetchJob?.cancel()
                clearFilterdTimeline()
            }
            // At most one filtered fetch runs. A call while one is active returns without
            // fetching, unless old data is cleared, which cancels the active fetch.
            if (currentTimelineFilterFetchJob?.isActive == true) {
                return
            }
            currentTimelineFilterFetchJob = viewModelScope.launch {
                // The lower bound is filterStartTimestamp; the !! throws if it cannot be
                // converted.
                val timelineTimeStampFrom =
                    TimeUtils.convertMillisToTimestamp(filterStartTimestamp.get())
                // Nothing is fetched while filteredTimeline has never been set; a reset call sets
                // it to an empty list first.
                filteredTimeline.value?.let { timelineItemList ->
                    val timestampTo =
                        if (timelineItemList.isEmpty()) TimeUtils.convertMillisToTimestamp(filterEndTimestamp.get()) else timelineItemList[timelineItemList.size - 1].published

                    // The first page ends at filterEndTimestamp, and later pages end at the
                    // published time of the last item already loaded. Each request asks for 40
                    // items matching the selected tags.
                    when (val timelineEntities =
                        timelineDataSource.getFilteredTimeline(
                            vehicleId, timestampTo ?: "",
                            timelineTimeStampFrom!!,
                            40,
                            filterTagsList
                        )) {
                        is BaseResult.Success -> {
                            refreshFilteredData.postValue(false)
                            // A missing data body counts as no more data.
                            moreFilteredDataAvailable =
                                timelineEntities.data?.moreData ?: false
                            // The new page is appended to a copy of the current list, and the copy
                            // is posted as a fresh ArrayList.
                            val filteredTimelineItems =
                                ArrayList(filteredTimeline.value ?: listOf())
                            timelineEntities.data?.entities?.data?.let {
                                filteredTimelineItems.addAll(
                                    it
                                )
                            }
                            filteredTimeline.postValue(filteredTimelineItems)
                            currentTimelineFilterFetchJob = null
                        }
                        is BaseResult.Error -> {
                            // On error the list and moreFilteredDataAvailable keep their values,
                            // so a later call asks for the same page again.
                            refreshFilteredData.postValue(false)
                            currentTimelineFilterFetchJob = null
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves a 30-day paging window back through time and tells the listener whether a page
     * completed; 2592000000 ms is 30 × 24 × 3600 × 1000, that is 30 days.
     */
    fun onTimelineLoaded(
        listener: BizExpensingPagingFooterScrollListener,
        listSize: Int
    ) {
        // With an empty cache or fewer than 3 shown items, the window steps back 30 days while its
        // start lies after the later of startTimestamp and vehicle creation; past that point the
        // listener gets false. Example: start 1,000,000,000,000 becomes the end, and the new start
        // is 997,408,000,000.
        if (timelineDetails.value.isNullOrEmpty() || listSize < 3) {
            if (pagingStartTimestamp > max(startTimestamp.get(), vehicleCreationTimestamp)) {
                pagingEndTimestamp = pagingStartTimestamp
                pagingStartTimestamp =
                    pagingEndTimestamp - 2592000000L
            } else {
                listener.onPageComplete(false)
            }
        } else {
            // Otherwise the window ends at the last cached item's published time, or 0 if it
            // cannot be converted, and the listener gets true.
            pagingEndTimestamp =
                TimeUtils.convertTimestampToMillis(timelineDetails.value?.last()?.published)
                    ?: 0
            pagingStartTimestamp =
                pagingEndTimestamp - 2592000000L
            listener.onPageComplete(true)
        }
    }

    /**
     * Each outcome is posted once as a ConsumableEvent; the success payload is result.data?.data,
     * null when the body is missing.
     */
    fun exportTrip(format: ExportFormat, useMetricInUnits: Boolean) {
        viewModelScope.launch {
            when (val result =
                timelineDataSource.exportHtmlTrip(vehicleId, format, useMetricInUnits)) {
                is BaseResult.Success -> {
                    _exportResponse.postValue(
                        ConsumableEvent(
                            ResponseType.SUCCESS_RESPONSE(
                                result.data?.data
                            )
                        )
                    )
                }
                is BaseResult.Error -> {
                    _exportResponse.postValue(
                        ConsumableEvent(
                            ResponseType.ERROR_RESPONSE(
                                result.uiMessage
                            )
                        )
                    )
                }
            }
        }
    }

    /**
     * Makes one tag the trip's only tag, or clears all tags when the same tag is chosen again.
     * Calls made while a request is in progress return at once.
     */
    private fun updateTripTags(selectedTag: String, timelineItem: TimelineItem) {
        if (tagRequestInProgress) {
            return
        }

        val timelineItemResult = timelineItem.result
        val strType = timelineItemResult?.tags ?: ArrayList()
        // decapitalize lowercases only the first character, so Business is matched against
        // business. The check runs before the coroutine starts, against the tags at call time.
        val shouldUpdateTag = strType.contains(selectedTag.decapitalize()).not()

        // Existing tags are removed first; the selected tag is then added unless it was already set
        viewModelScope.launch {
            tagRequestInProgress = true
            // Tags must be non-null here; the !! throws otherwise.
            val currentTags = timelineItem.result?.tags!!
            // A failing delete is logged and ends the loop, skipping the remaining tags, but the
            // flow continues below.
            try {
                currentTags.takeIf { it.isNotEmpty() }?.let {
                    it.forEach { tag ->
                        if (tag.isNotEmpty()) {
                            timelineDataSource.deleteTag(
                                timelineItem.result?.id!!,
                                tag,
                                vehicleId
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("Exception", e.message ?: "Exception message is null")
            }
            // The selected tag was already set, so after the deletes the local tags become empty
            // and the item is saved without a post.
            if (shouldUpdateTag.not()) {
                shouldUpdateAdapter = true
                timelineItem.result?.tags = ArrayList()
                updateTimelineDbWith(timelineItem)
                tagRequestInProgress = false
                return@launch
            }
            val mPostResult = timelineDataSource.updateTripTag(
                timelineItem.result?.id!!,
                selectedTag,
                vehicleId,
                timelineItem
            )
            // Only a successful post saves the returned item.
            if (mPostResult is BaseResult.Success) {
                shouldUpdateAdapter = true
                updateTimelineDbWith(mPostResult.data!!)
            }

            tagRequestInProgress = false
        }

    }

    /**
     * Saves purpose and notes when either differs from the item's stored value, with null read as
     * empty; otherwise only selectedTag is applied. Example: stored purpose null and strPurpose
     * empty counts as unchanged.
     */
    fun updateTripDetails(
        item: TimelineItem,
        position: Int,
        strPurpose: String = "",
        strNotes: String = "",
        selectedTag: String = ""
    ): Unit {
        // The listener is notified first; itemEventCallback must already be set.
        itemEventCallback.onEtFocusLost()


        val originalPurpose = item.result?.purpose ?: ""
        val originalNotes = item.result?.notes ?: ""

        if (originalNotes != strNotes || originalPurpose != strPurpose) {
            viewModelScope.launch {
                val mPostResult = timelineDataSource.updateTripDetails(
                    item.result?.id!!,
                    TripDetails(
                        vehicleId, strPurpose, strNotes
                    ),
                    item
                )

                // The tag goes onto the item returned by the post, and only after that post
                // succeeds; on an error result neither the text nor the tag is saved.
                if (mPostResult is BaseResult.Success) {
                    shouldUpdateAdapter = false
                    updateTimelineDbWith(mPostResult.data!!)
                    if (selectedTag.isNotEmpty()) {
                        updateTripTags(selectedTag, mPostResult.data!!)
                    }
                }
            }
        } else {
            if (selectedTag.isNotEmpty()) {
                shouldUpdateAdapter = false
                updateTripTags(selectedTag, item)
            }
        }
    }

    /**
     * Adds the tag when absent and removes it when present, then refetches the filtered list from
     * its first page, cancelling any fetch in progress.
     */
    fun updateFilter(strNewTag: String) {
        if (filterTagsList.contains(strNewTag)) {
            filterTagsList.remove(strNewTag)
        } else {
            filterTagsList.add(strNewTag)
        }
        loadFilteredTimeline(clearOldData = true)
    }

    /**
     * Resets the full and filter ranges to run from vehicle creation to now, and sets the paging
     * window to the 30 days before now.
     */
    private fun initTimestamps() {
        startTimestamp.set(vehicleCreationTimestamp)
        endTimestamp.set(getEndTimestampToday())
        filterStartTimestamp.set(vehicleCreationTimestamp)
        filterEndTimestamp.set(getEndTimestampToday())
        pagingEndTimestamp = endTimestamp.get()
        pagingStartTimestamp =
            pagingEndTimestamp - 2592000000L
    }

    private fun clearFilterdTimeline() {
        // Uses value rather than postValue, so it must run on the main thread.
        filteredTimeline.value = ArrayList()
        moreFilteredDataAvailable = true
    }

    /**
     * Writes only the preference; callers that need the new value read it back, as
     * initTimelineApiWith does.
     */
    internal fun updateLastUpdateTimestamp(): Unit {
        Preference.TIMELINE_LAST_UPDATE_TIMESTAMP.setValue(
            mApplication,
            DateTimeFormatter.ISO_INSTANT.format(Instant.now())
        )}

    /**
     * Requires setupItemSelectedListener to have run.
     */
    fun onItemClick(item: ItemModel) {
        itemEventCallback.onItemClicked(item)
    }

    /**
     * The first sync runs 20 s after this call, and then the runnable reposts itself. Each call
     * posts the runnable once more, so repeated calls add further repeating chains.
     */
    fun startTimelineUpdateTask(): Unit {
        updateTimelineHandler.postDelayed(updateTimelineRunnable, 20000L)
    }

    fun stopTimelineUpdateTask(): Unit {
        // removeCallbacks drops every pending post of the runnable, however many start calls
        // queued them.
        updateTimelineHandler.removeCallbacks(updateTimelineRunnable)
    }
}
