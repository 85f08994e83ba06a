/*
 * Queries all rows of one entity type through the cupboard compartment, optionally filtered and
 * sorted. Callers chain withSelection and withAscending or withDescending right after
 * construction; the settings are read only inside loadInBackground, so they must be set before the
 * first load starts.
 */
package io.moj.mobile.android.motion.data.loader

import android.content.Context
import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.data.util.ContentUri
import io.moj.mobile.module.utility.android.io.db.Order
import io.moj.mobile.module.utility.android.io.db.Selection
import nl.qbusict.cupboard.ProviderCompartment
import org.koin.android.ext.android.getKoin

/**
 * Loads list of entities from database and notifies on data change.
 */
class ListLoader<T>(
        context: Context,
        private val modelClass: Class<T>
) : AbstractLoader<List<T>>(
        context,
        *arrayOf(ContentUri.forEntity(modelClass))
) {
    /**
     * Stays null unless withAscending or withDescending is called, and is passed to orderBy as it
     * stands.
     */
    private var order: String? = null
    private var selection: Selection? = null

    /**
     * Each selection setter replaces any earlier selection, so the last call wins; the same holds
     * between withAscending and withDescending.
     */
    fun withSelection(statement: String, vararg selectionArgs: String): ListLoader<T> {
        this.selection = Selection(statement, selectionArgs)
        return this
    }

    fun withSelection(selection: Selection): ListLoader<T> {
        this.selection = selection
        return this
    }

    fun withAscending(order: String): ListLoader<T> {
        this.order = Order.ascending(order)
        return this
    }

    fun withDescending(order: String): ListLoader<T> {
        this.order = Order.descending(order)
        return this
    }

    override fun loadInBackground(): List<T> {
        val compartment: ProviderCompartment = (context.applicationContext as App).getKoin()._scopeRegistry.rootScope.get()

        var query = compartment.query(ContentUri.forEntity(modelClass), modelClass).orderBy(order)

        if (selection != null) {
            // Spreads the stored arguments as varargs; the !! are needed because a mutable var
            // property cannot be smart-cast.
            query = query.withSelection(selection!!.statement, *selection!!.args)
        }

        return query.list()
    }
}
