/*
 * Turns each content Uri into a table name and an optional row id, then runs the matching query,
 * insert, update or delete on a cupboard-backed SQLite helper. attachInfo records the authority in
 * ContentUri first, and then onCreate builds the helper from the process-wide cupboard that
 * setUpCupboard registers the entity types with. The helper creates and upgrades those tables. An
 * item Uri's id becomes an "Id = ?" clause and argument placed ahead of the caller's own. Inserts
 * replace a row with the same Id, and each write that changes something notifies a Uri so cursors
 * returned by query are told.
 */
package io.moj.mobile.android.motion.data.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import com.google.gson.Gson
import io.moj.java.sdk.model.Mojio
import io.moj.java.sdk.model.Trip
import io.moj.java.sdk.model.User
import io.moj.java.sdk.model.Vehicle
import io.moj.mobile.android.motion.data.model.DeviceConfigurationLocal
import io.moj.mobile.android.motion.data.model.Geofence
import io.moj.mobile.android.motion.data.model.Storage
import io.moj.mobile.android.motion.data.model.TripPolyline
import io.moj.mobile.android.motion.data.model.VehicleActivitySettings
import io.moj.mobile.android.motion.data.model.VehicleAggregate
import io.moj.mobile.android.motion.data.model.payment.PaymentMethod
import io.moj.mobile.android.motion.data.model.vehicles.VinRecord
import io.moj.motion.base.core.model.AllstateActiveRequestResponse
import io.moj.motion.data.model.sos.SosContact
import io.moj.motion.data.model.sos.SosMessage
import io.moj.mobile.android.motion.data.util.ContentUri
import nl.qbusict.cupboard.Cupboard
import nl.qbusict.cupboard.CupboardBuilder
import nl.qbusict.cupboard.CupboardFactory

/**
 * The app's local store: one SQLite table per entity type, read and written through cupboard with
 * the Uris of [ContentUri].
 *
 * - `content://<authority>/<Table>` is every row of a table;
 * - `content://<authority>/<Table>/<Id>` is the row with that id (further segments are ignored);
 * - `content://<authority>` is every table (only deleting is supported there).
 *
 * Each write notifies the Uri of what changed, so loaders watching a table or a row reload.
 */
class DataContentProvider : ContentProvider() {

    /**
     * Set in onCreate, which the system calls before any query or write reaches the provider.
     */
    private lateinit var database: DatabaseHelper

    override fun attachInfo(context: Context, info: ProviderInfo) {
        // The authority is the manifest's, e.g. "${applicationId}.provider"; the first one is
        // used when several are declared.
        ContentUri.authority = info.authority.split(';').first()
        // ContentProvider.attachInfo ends by calling onCreate, so the authority must be assigned
        // before this call for it to be ready there.
        super.attachInfo(context, info)
    }

    override fun onCreate(): Boolean {
        // setUpCupboard does nothing if cupboard is already set up and returns the same global
        // cupboard either way.
        database = DatabaseHelper(context!!, setUpCupboard())
        // SQLiteOpenHelper opens the file lazily, so the helper's onCreate or onUpgrade runs on
        // the first readableDatabase or writableDatabase access, not here.
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        val target = Target.of(uri) ?: throw IllegalArgumentException("Cannot query $uri")
        // Example: …/Trip/t1 with selection "VehicleId = ?" and args ["v1"] runs "(Id = ?) AND
        // (VehicleId = ?)" with ["t1", "v1"].
        val cursor = database.readableDatabase.query(
            target.table,
            projection,
            target.where(selection),
            target.whereArgs(selectionArgs),
            null,
            null,
            sortOrder
        )
        // The cursor watches descendants of this Uri too, so a change notified on …/Vehicle/abc
        // also reaches a cursor over …/Vehicle.
        cursor.setNotificationUri(context!!.contentResolver, uri)
        return cursor
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val target = Target.of(uri) ?: throw IllegalArgumentException("Cannot insert into $uri")
        // Null values write nothing and notify nothing.
        if (values == null) {
            return null
        }
        // The unique Id index makes REPLACE delete any row with the same Id before inserting, so
        // inserting a stored entity again updates it.
        database.writableDatabase.insertWithOnConflict(target.table, null, values, SQLiteDatabase.CONFLICT_REPLACE)
        // Built from the Id column value rather than the SQLite row id; with no Id it is the table
        // Uri.
        val itemUri = itemUri(target.table, values)
        notifyChange(itemUri)
        return itemUri
    }

    override fun bulkInsert(uri: Uri, values: Array<out ContentValues>): Int {
        val target = Target.of(uri) ?: throw IllegalArgumentException("Cannot insert into $uri")
        val db = database.writableDatabase
        var count = 0
        // One transaction commits the whole batch together.
        db.beginTransaction()
        try {
            for (value in values) {
                // A row that fails gives -1 and is left out of the count, while the other rows
                // still commit.
                if (db.insertWithOnConflict(target.table, null, value, SQLiteDatabase.CONFLICT_REPLACE) != -1L) {
                    count++
                }
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        if (count > 0) {
            // One notification for the table instead of one per row.
            notifyChange(ContentUri.forProvider().buildUpon().appendPath(target.table).build())
        }
        return count
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val target = Target.of(uri) ?: throw IllegalArgumentException("Cannot update $uri")
        // Values go straight to columns; the Json column changes only if the caller includes it.
        val count = database.writableDatabase.update(
            target.table,
            values,
            target.where(selection),
            target.whereArgs(selectionArgs)
        )
        if (count > 0) {
            notifyChange(uri)
        }
        return count
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val db = database.writableDatabase
        // Null only for a Uri with no path segments, the provider Uri.
        val target = Target.of(uri)
        val count = if (target == null) {
            // The provider Uri: every table is emptied (e.g. on logout).
            var deleted = 0
            db.beginTransaction()
            try {
                // Without a selection there is nothing to bind (callers may still hand an argument).
                val args = if (selection == null) null else selectionArgs
                for (entity in database.cupboard.registeredEntities) {
                    // The same selection is applied to each table named for a registered entity
                    // type.
                    deleted += db.delete(ContentUri.getTable(entity), selection, args)
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
            deleted
        } else {
            db.delete(target.table, target.where(selection), target.whereArgs(selectionArgs))
        }
        if (count > 0) {
            // Notifying the provider Uri also reaches observers of every table and row Uri under
            // it.
            notifyChange(uri)
        }
        return count
    }

    override fun getType(uri: Uri): String? {
        val target = Target.of(uri) ?: return null
        // Example: …/Vehicle gives "vnd.android.cursor.dir/vnd.<authority>.Vehicle", and
        // …/Vehicle/abc gives the cursor.item form.
        val kind = if (target.id == null) "vnd.android.cursor.dir" else "vnd.android.cursor.item"
        return "$kind/vnd.${ContentUri.authority}.${target.table}"
    }

    private fun itemUri(table: String, values: ContentValues): Uri {
        val builder = ContentUri.forProvider().buildUpon().appendPath(table)
        // The converter puts the entity's id under this key; when it is missing or null, the table
        // Uri is returned.
        values.getAsString(GsonEntityConverter.ID)?.let { builder.appendPath(it) }
        return builder.build()
    }

    private fun notifyChange(uri: Uri) {
        // Does nothing while the provider has no context.
        context?.contentResolver?.notifyChange(uri, null)
    }

    /**
     * The table a Uri names and, for an item Uri, the id of its row.
     */
    private class Target(val table: String, val id: String?) {

        /**
         * Examples: no id keeps the selection, an id with no selection gives "Id = ?", and both
         * together give "(Id = ?) AND (<selection>)".
         */
        fun where(selection: String?): String? = when {
            id == null -> selection
            selection.isNullOrEmpty() -> "${GsonEntityConverter.ID} = ?"
            else -> "(${GsonEntityConverter.ID} = ?) AND ($selection)"
        }

        fun whereArgs(selectionArgs: Array<out String>?): Array<String>? = when {
            // The copy turns Array<out String> into the Array<String> SQLiteDatabase takes, and
            // the id always comes first to match where().
            id == null -> selectionArgs?.map { it }?.toTypedArray()
            else -> arrayOf(id) + (selectionArgs?.map { it } ?: emptyList())
        }

        companion object {
            fun of(uri: Uri): Target? {
                val segments = uri.pathSegments
                if (segments.isEmpty()) {
                    return null
                }
                // Only the first two segments count. In …/Vehicle/abc/0, the trailing placeholder
                // row id that GsonEntityConverter reports is ignored.
                return Target(segments[0], segments.getOrNull(1))
            }
        }
    }

    private class DatabaseHelper(context: Context, val cupboard: Cupboard) :
        SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

        override fun onCreate(db: SQLiteDatabase) {
            // Builds one table per registered entity, with the columns its GsonEntityConverter
            // lists.
            cupboard.withDatabase(db).createTables()
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // Runs when DATABASE_VERSION is above the stored version; the version numbers
            // themselves are not consulted.
            cupboard.withDatabase(db).upgradeTables()
        }
    }

    companion object {
        const val DATABASE_NAME = "phoenix.db"
        // 2: the Trip VehicleId column and the SosContact, SosMessage, VinRecord, PaymentMethod and
        // AllstateActiveRequestResponse tables; upgradeTables adds them to an older database.
        private const val DATABASE_VERSION = 2

        /** The entity types stored locally, one table each. */
        private val ENTITIES: List<Class<*>> = listOf(
            Vehicle::class.java,
            Mojio::class.java,
            Trip::class.java,
            User::class.java,
            Storage::class.java,
            TripPolyline::class.java,
            Geofence::class.java,
            VehicleActivitySettings::class.java,
            VehicleAggregate::class.java,
            DeviceConfigurationLocal::class.java,
            SosContact::class.java,
            SosMessage::class.java,
            VinRecord::class.java,
            PaymentMethod::class.java,
            AllstateActiveRequestResponse::class.java
        )

        /**
         * Process-wide flag; reads and writes happen only inside the synchronized setUpCupboard.
         */
        private var cupboardReady = false

        /**
         * Makes [CupboardFactory.cupboard] the cupboard that knows the stored entity types and
         * stores them as JSON (see [GsonEntityConverter]); done once, before the app uses it.
         */
        @JvmStatic
        @Synchronized
        fun setUpCupboard(): Cupboard {
            if (!cupboardReady) {
                val cupboard = CupboardBuilder()
                    .registerEntityConverterFactory(GsonEntityConverter.Factory(Gson(), ENTITIES))
                    .build()
                for (entity in ENTITIES) {
                    // Registration goes through the factory above, so each of these types gets a
                    // GsonEntityConverter.
                    cupboard.register(entity)
                }
                // Installs it globally, so CupboardFactory.cupboard() anywhere in the process
                // returns this instance.
                CupboardFactory.setCupboard(cupboard)
                cupboardReady = true
            }
            return CupboardFactory.cupboard()
        }
    }
}
