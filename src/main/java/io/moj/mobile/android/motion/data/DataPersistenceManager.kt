package io.moj.mobile.android.motion.data

import android.content.Context
import io.moj.java.sdk.logging.Log
import io.moj.java.sdk.model.MojioObject
import io.moj.java.sdk.model.response.DataResponse
import io.moj.java.sdk.model.response.ListResponse
import io.moj.java.sdk.model.values.StorageEntry
import io.moj.java.sdk.model.values.VinDetails
import io.moj.mobile.android.motion.data.model.Storage
import io.moj.mobile.android.motion.data.model.vehicles.VinRecord
import io.moj.mobile.android.motion.data.provider.DataContentProvider
import io.moj.mobile.android.motion.data.util.ContentUri
import nl.qbusict.cupboard.Cupboard
import nl.qbusict.cupboard.ProviderCompartment

/**
 * Writes server data into the local store. Call it off the main thread: every call goes through
 * the content provider.
 */
class DataPersistenceManager(context: Context) {

    private val cupboard: Cupboard = DataContentProvider.setUpCupboard()
    private val provider: ProviderCompartment = cupboard.withContext(context.applicationContext)

    /**
     * Stores [data]: a stored entity type, or a list, array, DataResponse or ListResponse of them.
     * A storage entry is stored as a [Storage], VIN details as the [VinRecord] of their VIN. An entity the server marks deleted is removed
     * instead. Anything else is not stored.
     */
    fun write(data: Any) {
        val entities = flatten(data)
        // Grouped by type, each group in one batch, keeping the order of first appearance.
        entities.groupBy { it.javaClass }.forEach { (type, items) ->
            if (!cupboard.isRegisteredEntity(type)) {
                Log.v(TAG, "Not stored, ${type.simpleName} is not an entity")
                return@forEach
            }
            val (deleted, kept) = items.partition { (it as? MojioObject)?.deleted == true }
            deleted.forEach { entity ->
                (entity as MojioObject).id?.let { provider.delete(ContentUri.forEntityItem(type, it), null, *NO_ARGS) }
            }
            if (kept.isNotEmpty()) {
                @Suppress("UNCHECKED_CAST")
                provider.put(ContentUri.forEntity(type), type as Class<Any>, *kept.toTypedArray())
            }
        }
    }

    /**
     * Deletes the stored rows of [clazz] that match [selection], whose "?" take [selectionArgs] in
     * order. A null selection deletes them all.
     */
    fun <T> delete(clazz: Class<T>, selection: String?, selectionArgs: Array<String>?): Int =
        provider.delete(ContentUri.forEntity(clazz), selection, *(selectionArgs ?: NO_ARGS))

    /** The entities [data] holds, in order; nulls are dropped. */
    private fun flatten(data: Any?): List<Any> = when (data) {
        null -> emptyList()
        is DataResponse<*> -> flatten(data.data)
        is ListResponse<*> -> flatten(data.data)
        is Iterable<*> -> data.flatMap { flatten(it) }
        is Array<*> -> data.flatMap { flatten(it) }
        is StorageEntry -> listOf(Storage(data.key, data.value))
        is VinDetails -> listOfNotNull(data.vin?.let { VinRecord(it, System.currentTimeMillis(), data.recalls) })
        else -> listOf(data)
    }

    companion object {
        private val TAG = DataPersistenceManager::class.java.simpleName
        private val NO_ARGS = emptyArray<String>()
    }
}
