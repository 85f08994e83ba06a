package io.moj.mobile.android.motion.data.loader.document

import android.content.Context
import androidx.fragment.app.Fragment
import io.moj.java.sdk.model.response.DataResponse
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.LoggingCallback
import io.moj.motion.data.model.glovebox.Document
import retrofit2.Call
import retrofit2.Response

/**
 * Loads the glovebox documents of the asset [assetId] of the given [documentTypes] (server keys)
 * from the server for [fragment] and reports them to [listener]: first that loading started, then
 * the documents (none when the call fails), then that loading ended. Results that arrive after
 * [abortLoading], or once the fragment is gone, are dropped.
 *
 * [isUserTriggered] tells whether the first load is started by the user.
 */
class DocumentsLoaderRepository(
    private val context: Context,
    private val listener: Listener,
    private val mojioClient: MojioClient,
    private val assetId: String,
    private val documentTypes: MutableList<String>,
    val isUserTriggered: Boolean,
    private val fragment: Fragment
) {

    private var call: Call<DataResponse<Document>>? = null

    /** Loads the documents. */
    fun loadDocuments() {
        loadFromRemote()
    }

    /** Fetches the documents from the server again, dropping a fetch still running. */
    fun loadFromRemote() {
        abortLoading()
        val api = mojioClient.sfApi ?: return
        listener.onDocumentLoading(true)
        call = api.getDocuments(assetId, documentTypes).also { it.enqueue(DocumentsCallback()) }
    }

    /** Stops the fetch still running; nothing more is reported for it. */
    fun abortLoading() {
        call?.cancel()
        call = null
    }

    private fun deliver(documents: List<Document>) {
        call = null
        if (!fragment.isAdded) {
            return
        }
        listener.onDocumentsLoaded(documents)
        listener.onDocumentLoading(false)
    }

    private inner class DocumentsCallback : LoggingCallback<DataResponse<Document>>(context, fragment.javaClass.simpleName) {

        override fun getName(): String = "GetDocuments"

        override fun onCallbackResponse(call: Call<DataResponse<Document>>, response: Response<DataResponse<Document>>) {
            if (call.isCanceled) return
            val documents = if (response.isSuccessful) response.body()?.data.orEmpty().filterNotNull() else emptyList()
            deliver(documents)
        }

        override fun onCallbackFailure(call: Call<DataResponse<Document>>, t: Throwable) {
            if (call.isCanceled) return
            deliver(emptyList())
        }
    }

    interface Listener {
        fun onDocumentLoading(isLoading: Boolean)
        fun onDocumentsLoaded(documents: List<Document>)
    }
}
