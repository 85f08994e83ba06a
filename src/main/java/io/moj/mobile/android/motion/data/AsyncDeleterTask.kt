/*
 * Deletes the rows of one entity class that match a selection on an AsyncTask background thread,
 * fetching the DataPersistenceManager from the app's Koin container when the task runs.
 */
package io.moj.mobile.android.motion.data

import android.content.Context
import android.os.AsyncTask
import io.moj.mobile.android.motion.util.extension.getApp
import org.koin.android.ext.android.get

class AsyncDeleterTask<T>(
    private val context: Context?,
    private val clazz: Class<T>?,
    private val selection: String?,
    private val selectionArgs: Array<String>?
) : AsyncTask<Void?, Void?, Void?>() {

    override fun doInBackground(vararg params: Void?): Void? {
        // If the class, selection or args are null, the task does nothing; a null context or app
        // also skips the delete.
        if (clazz != null && selection != null && selectionArgs != null) {
            context?.getApp()?.get<DataPersistenceManager>()?.delete(clazz, selection, selectionArgs)
        }
        return null
    }
}
