package io.moj.mobile.android.motion.data.util

import android.content.ContentResolver
import android.net.Uri

/**
 * Builds the content Uris of the locally stored entities: one Uri for the provider, one per entity
 * type (its table) and one per stored entity (its table plus the entity's id).
 *
 * For example `ContentUri(Storage::class.java).id("Motion.Vehicles").toUri()` gives
 * `content://<authority>/Storage/Motion.Vehicles`.
 */
class ContentUri(private val entityClass: Class<*>) {

    private var id: String? = null

    fun id(id: String?): ContentUri {
        this.id = id
        return this
    }

    fun toUri(): Uri {
        val builder = forProvider().buildUpon().appendPath(getTable(entityClass))
        id?.let { builder.appendPath(it) }
        return builder.build()
    }

    companion object {
        /**
         * The provider's authority. The provider sets it from its manifest entry when it starts,
         * which is before anything else in the app runs.
         */
        @Volatile
        @JvmStatic
        var authority: String = "io.moj.mobile.android.motion.provider"
            internal set

        @JvmStatic
        fun forProvider(): Uri = Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority(authority)
            .build()

        @JvmStatic
        fun forEntity(entityClass: Class<*>): Uri = ContentUri(entityClass).toUri()

        @JvmStatic
        fun forEntityItem(entityClass: Class<*>, id: String): Uri = ContentUri(entityClass).id(id).toUri()

        /** The table an entity type is stored in: its simple class name. */
        @JvmStatic
        fun getTable(entityClass: Class<*>): String = entityClass.simpleName
    }
}
