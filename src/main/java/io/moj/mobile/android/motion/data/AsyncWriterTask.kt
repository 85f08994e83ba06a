/*
 * Writes one object through a DataPersistenceManager on an AsyncTask background thread.
 */
package io.moj.mobile.android.motion.data

import android.os.AsyncTask
import io.moj.mobile.android.motion.App
import org.koin.android.ext.android.get

class AsyncWriterTask(
    private val dataPersistenceManager: DataPersistenceManager?,
    private val data: Any
) : AsyncTask<Void?, Void?, Void?>() {

    /**
     * Looks the manager up in the App's Koin container; a null app gives a null manager, and the
     * write is skipped.
     */
    constructor(app: App?, data: Any) : this(
        app?.get<DataPersistenceManager>(),
        data
    )

    override fun doInBackground(vararg params: Void?): Void? {
        dataPersistenceManager?.write(data)
        return null
    }
}
