package io.moj.mobile.android.motion.data.loader

import android.content.Context
import io.moj.mobile.android.motion.data.util.ContentUri
import io.moj.mobile.android.motion.util.extension.getApp
import nl.qbusict.cupboard.ProviderCompartment
import org.koin.android.ext.android.get

/**
 * Loads the stored entity of [entityClass] whose id is [id], and loads it again whenever the
 * stored entities of that type change. A null id, or no such entity, gives null.
 */
class EntityLoader<T>(
    context: Context,
    private val entityClass: Class<T & Any>,
    private val id: String?
) : AbstractLoader<T>(context, ContentUri.forEntity(entityClass)) {

    override fun loadInBackground(): T? {
        val entityId = id ?: return null
        return context.getApp().get<ProviderCompartment>()
            .query(ContentUri.forEntity(entityClass), entityClass)
            .withSelection(SELECTION, entityId)
            .get()
    }

    companion object {
        private const val SELECTION = "Id = ?"
    }
}
