/*
 * Exercises MainDatabase against a real SQLite file under Robolectric. Each persist wrapper is
 * built around its DAO from the shared database, and rows are saved, loaded back and compared
 * field by field. Every table is cleared after each test so no rows carry over. Timeline queries
 * return LiveData, so firstValue observes them and pumps the main looper until a value arrives.
 * The last test writes its own database file to check that the hand-made tables pass Room's schema
 * check.
 */
package io.moj.motion.data.cache

import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.room.Room
import io.moj.java.sdk.model.TirePressureObject
import io.moj.java.sdk.model.enums.ScoreErrorReason
import io.moj.motion.base.analytics.AnalyticEventPersist
import io.moj.motion.base.core.model.AnalyticEvent
import io.moj.motion.data.cache.logging.NetworkLog
import io.moj.motion.data.cache.logging.NetworkLogPersist
import io.moj.motion.data.cache.timeline.TimelineElement
import io.moj.motion.data.cache.timeline.TimelineItem
import io.moj.motion.data.cache.timeline.TimelinePersist
import io.moj.motion.data.cache.timeline.TimelineType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Round trips through the hand-written Room classes: MainDatabase_Impl found by Room, the three
 * DAO implementations and the persist wrappers, on a real SQLite database.
 */
@RunWith(RobolectricTestRunner::class)
class MainDatabaseTest {

    /**
     * Obtained through MainDatabase.getDatabase for every test, and clear() empties all of its
     * tables afterwards, so each test starts with empty tables.
     */
    private val database = MainDatabase.getDatabase(RuntimeEnvironment.getApplication())

    @After
    fun clear() = runBlocking {
        // clearAllTables refuses the main thread, which is the test thread here.
        withContext(Dispatchers.IO) { database.clearAllTables() }
    }

    @Test
    fun networkLogsComeBackOldestFirstWithTheirBodyAndDeleteAllClears() = runBlocking {
        val persist = NetworkLogPersist(database.networkLogDao())
        // One entry is JSON with quotes and commas, the other is multi-line text with a comma, so
        // the stored form of the list must keep both intact.
        val body = listOf("{\"id\":\"a\",\"tags\":[\"x\",\"y\"]}", "--- 2/2 ---\nplain, with a comma")
        persist.save(NetworkLog(2_000, "Home", "GetUser", "GET https://host/v2/me", "Accept: */*", 200, "200 OK", 150, body))
        // Saved after the newer log and with its optional fields null, so the ordering check
        // cannot pass merely by insertion order.
        persist.save(NetworkLog(1_000, "Splash", "GetVehicles", null, null, 401, null, 90, null))

        val logs = persist.load()
        // Oldest first: 1000 comes before 2000, the reverse of the save order.
        assertEquals(listOf(1_000L, 2_000L), logs.map { it.timestamp })
        assertEquals(NetworkLog(1_000, "Splash", "GetVehicles", null, null, 401, null, 90, null), logs[0])
        assertEquals(NetworkLog(2_000, "Home", "GetUser", "GET https://host/v2/me", "Accept: */*", 200, "200 OK", 150, body), logs[1])

        // The same timestamp replaces the stored log.
        persist.save(NetworkLog(2_000, "Home", "GetUser", code = 500))
        // Filtering on 2000 must yield exactly one code, 500; a duplicate row would give two
        // entries, and an ignored save would give 200.
        assertEquals(listOf(500), persist.load().filter { it.timestamp == 2_000L }.map { it.code })

        persist.deleteAll()
        assertTrue(persist.load().isEmpty())
    }

    @Test
    fun analyticEventsKeepEveryEventOfAMillisecondAndTheirNullElapsedTime() = runBlocking {
        val persist = AnalyticEventPersist(database.analyticEventDao())
        // Two of these events share timestamp 4000, yet both must be kept, unlike network logs,
        // which are keyed by timestamp.
        persist.save(AnalyticEvent(5_000, "timeline", null, 1_200))
        persist.save(AnalyticEvent(4_000, "about_back_tapped", "{screen=about}", null))
        persist.save(AnalyticEvent(4_000, "about_tos_tapped", null, null))

        val events = persist.load()
        // Sorted by timestamp, so both 4000 events precede the 5000 one, and the two ties come
        // back in their save order.
        assertEquals(listOf("about_back_tapped", "about_tos_tapped", "timeline"), events.map { it.analytics })
        assertEquals("{screen=about}", events[0].properties)
        assertNull(events[0].timeElapsed)
        assertEquals(1_200L, events[2].timeElapsed)
        // Three distinct ids show that each row gets its own generated id, even when timestamps
        // collide.
        assertEquals(3, events.map { it.id }.toSet().size)

        persist.deleteAll()
        assertTrue(persist.load().isEmpty())
    }

    @Test
    fun timelineItemsArePerVehicleNewestFirstAndDeletableByType() = runBlocking {
        val persist = TimelinePersist(database.timelineDAO())
        // The trip's result carries a nested speed-limit item, a tire pressure object, a tag list
        // and an enum, so every conversion of the result column gets a round trip.
        val trip = item("t1", TimelineType.TRIP_COMPLETED, "2021-05-02T10:00:00.000Z").apply {
            result = TimelineElement(
                "trip-1", null, null, 49.2, -123.1, "PT20M", "abc", null, mutableListOf("business"),
                null, arrayListOf(item("s1", TimelineType.SPEED_LIMIT, "2021-05-02T09:50:00.000Z")),
                TirePressureObject().apply { lftpSt = "Low" }, "notes", "purpose",
                ScoreErrorReason.DISTANCE_TOO_SHORT, 87.5f, null
            )
        }
        val started = item("t2", TimelineType.TRIP_STARTED, "2021-05-03T08:00:00.000Z")
        val geofence = item("g1", TimelineType.ENTERED_GEOFENCE, "2021-05-01T07:00:00.000Z")
        // Saved out of date order (1 May, 2 May, 3 May) under vehicle-1, while o1 goes in alone
        // for vehicle-2 so the per-vehicle query can be checked.
        persist.save(arrayListOf(geofence, trip, started), "vehicle-1")
        persist.insert(item("o1", TimelineType.DTC, "2021-05-04T00:00:00.000Z").apply { vehicleId = "vehicle-2" })

        val items = persist.load("vehicle-1").firstValue()
        // Newest first by date: t2 (3 May), t1 (2 May), g1 (1 May), and o1 is absent because it
        // belongs to vehicle-2.
        assertEquals(listOf("t2", "t1", "g1"), items.map { it.id })

        val stored = items[1]
        // Equality covers the whole item; the lines after it name the nested fields one by one, so
        // a failure points at the field that did not survive.
        assertEquals(trip, stored)
        assertEquals(listOf("business"), stored.result?.tags)
        assertEquals("s1", stored.result?.tripActivities?.single()?.id)
        assertEquals("Low", stored.result?.tirePressureObject?.lftpSt)
        assertEquals(ScoreErrorReason.DISTANCE_TOO_SHORT, stored.result?.scoreErrorReason)
        assertNull(stored.actor)
        assertNull(stored.embeddedItems)

        // Emptying the tags and updating must store an empty list, neither null nor the old tag,
        // as checked after the reload.
        stored.result?.tags = mutableListOf()
        persist.update(stored)
        // Only TRIP_STARTED rows go, leaving t1 and g1 here and the DTC item of vehicle-2.
        persist.deleteByType(TimelineType.TRIP_STARTED)
        val afterChanges = persist.load("vehicle-1").firstValue()
        assertEquals(listOf("t1", "g1"), afterChanges.map { it.id })
        assertEquals(emptyList<String>(), afterChanges[0].result?.tags)
        assertEquals(listOf("o1"), persist.load("vehicle-2").firstValue().map { it.id })

        persist.deleteAll()
        // After deleteAll, vehicle-2's items are gone as well, so the clear is not limited to one
        // vehicle.
        assertTrue(persist.load("vehicle-2").firstValue().isEmpty())
    }

    @Test
    fun aDatabaseWithTheTablesButNoRoomIdentityPassesTheSchemaCheck() {
        // Without room_master_table, Room compares every table with the expected TableInfo before
        // it adopts the file, so this fails on any column that differs from what the DAOs use.
        val context = RuntimeEnvironment.getApplication()
        // Builds the three tables with exactly the columns, types, nullability and keys the DAOs
        // rely on, in a file named Validated that has no room_master_table.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("Validated"), null).apply {
            execSQL("CREATE TABLE `timelineItem` (`id` TEXT NOT NULL, `type` TEXT, `name` TEXT, `summary` TEXT, `actor` TEXT, `origin` TEXT, `target` TEXT, `result` TEXT, `location` TEXT, `obj` TEXT, `published` TEXT, `startTime` TEXT, `vehicleId` TEXT, `startTimeAsLong` INTEGER NOT NULL, `icon` TEXT, `embeddedItems` TEXT, `refId` TEXT, PRIMARY KEY(`id`))")
            execSQL("CREATE TABLE `networkLog` (`timestamp` INTEGER NOT NULL, `screen_name` TEXT, `method_name` TEXT, `request` TEXT, `request_headers` TEXT, `response_code` INTEGER NOT NULL, `response` TEXT, `roundtrip_time` INTEGER NOT NULL, `logBody` TEXT, PRIMARY KEY(`timestamp`))")
            execSQL("CREATE TABLE `analyticEvent` (`timestamp` INTEGER NOT NULL, `analytics` TEXT NOT NULL, `properties` TEXT, `timeElapsed` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
            // Setting the user version makes Room open the file as an existing database instead of
            // creating its tables; a version different from MainDatabase's would send Room looking
            // for a migration.
            version = 12
            close()
        }
        // allowMainThreadQueries lets the DAO calls below run on the test thread, which Room
        // treats as the main thread here.
        val validated = Room.databaseBuilder(context, MainDatabase::class.java, "Validated")
            .allowMainThreadQueries()
            .build()
        try {
            // The first DAO call opens the database, which is when Room validates the tables, so a
            // column mismatch would throw here.
            validated.networkLogDao().save(NetworkLog(1, "Screen"))
            assertEquals(listOf(1L), validated.networkLogDao().load().map { it.timestamp })
        } finally {
            // Closed in finally so that a failed assertion still releases the file.
            validated.close()
        }
    }

    /**
     * Room runs the query on its IO executor and posts the result to the main looper, which
     * Robolectric only runs when idled.
     */
    private fun <T> LiveData<T>.firstValue(): T {
        var result: T? = null
        val observer = Observer<T> { result = it }
        observeForever(observer)
        // Waits at most 5 s, idling the main looper every 10 ms so the posted result can reach the
        // observer.
        val deadline = System.currentTimeMillis() + 5_000
        // A null result counts as not yet delivered, so a LiveData that emits null would run into
        // the timeout.
        while (result == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Removed before returning, so the forever observer does not keep collecting values after
        // this call.
        removeObserver(observer)
        return result ?: throw AssertionError("no value within 5 s")
    }

    /**
     * A minimal TimelineItem whose published and start times are both the given instant, with name
     * and summary derived from the id, every optional field null, and the numeric field 0.
     */
    private fun item(id: String, type: TimelineType, published: String) = TimelineItem(
        id, type, "name $id", "summary $id", null, null, null, null, null, null,
        published, published, null, 0, null, null, null
    )
}
