/*
 * Checks that persisting callbacks store a response's entities in the app's content provider and
 * still pass the response on. It also checks that a list wrapped withDelete replaces the rows of
 * that entity type. A row "old" is written first; after a one-item list passes through the wrapped
 * callback, only "new" remains and the inner callback ran once. A polyline response then passes
 * through the polyline callback, and a TripPolyline is read back under the given trip id. Both
 * steps end with settle(), since the writes and the delivery do not finish inline.
 */
package io.moj.mobile.android.motion.data

import android.os.Looper
import io.moj.java.sdk.model.Mojio
import io.moj.java.sdk.model.response.ListResponse
import io.moj.java.sdk.model.values.Polyline
import io.moj.mobile.android.motion.data.callback.DataPersistingCallback
import io.moj.mobile.android.motion.data.callback.LoggingCallback
import io.moj.mobile.android.motion.data.callback.PolylineDataPersistingCallback
import io.moj.mobile.android.motion.data.model.TripPolyline
import io.moj.mobile.android.motion.data.provider.DataContentProvider
import io.moj.mobile.android.motion.data.util.ContentUri
import nl.qbusict.cupboard.CupboardFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Call
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class DataPersistingCallbackTest {
    /**
     * A proxy that returns null from every Call method; the test only hands it to onResponse as
     * the call argument.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> fakeCall(): Call<T> = java.lang.reflect.Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(Call::class.java)) { _, _, _ -> null } as Call<T>

    /**
     * Takes about one second and never exits early: 20 rounds of a 50 ms sleep for background
     * work, each followed by idling the main looper to run what that work posted.
     */
    private fun settle() {
        repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
    }

    @Test
    fun responsesAreStoredThenDeliveredAndListsReplaceTheOldRows() {
        // Registers the provider under the authority ContentUri builds its URIs with, so the
        // cupboard reads below reach it.
        Robolectric.setupContentProvider(DataContentProvider::class.java, ContentUri.authority)
        val app = RuntimeEnvironment.getApplication()
        val provider = CupboardFactory.cupboard().withContext(app)
        // Seeds an existing Mojio row, so the withDelete step has something to remove.
        DataPersistenceManager(app).write(listOf(Mojio().apply { id = "old" }))

        var delivered = 0
        val wrapped = object : LoggingCallback<ListResponse<Mojio>>(app, "t") {
            override fun onCallbackResponse(call: Call<ListResponse<Mojio>>, response: Response<ListResponse<Mojio>>) { delivered++ }
            override fun onCallbackFailure(call: Call<ListResponse<Mojio>>, t: Throwable) {}
        }
        val body = ListResponse<Mojio>().apply { data = listOf(Mojio().apply { id = "new"; imei = "1" }) }
        DataPersistingCallback.wrap(app, wrapped).withDelete(Mojio::class.java).onResponse(fakeCall(), Response.success(body))
        settle()
        assertEquals(1, delivered)
        // The "old" row is gone and the single new row is stored, so the list replaced what was
        // there rather than adding to it.
        assertEquals(listOf("new"), provider.query(ContentUri.forEntity(Mojio::class.java), Mojio::class.java).list().map { it.id })

        val poly = Polyline()
        // The polyline callback wraps a plain persisting callback. The trip id it is given is the
        // key the stored TripPolyline is read back by.
        PolylineDataPersistingCallback(app, "trip1", DataPersistingCallback(app, "t", "GetTripPolyline"))
            .onResponse(fakeCall(), Response.success(poly))
        settle()
        assertEquals("trip1", provider.get(ContentUri.forEntityItem(TripPolyline::class.java, "trip1"), TripPolyline::class.java).tripId)
    }
}
