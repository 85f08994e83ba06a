/*
 * Sends document reads, creations and updates to SFApi and suspends on each call through await.
 * Each call gets an EmptyCallback labelled with this class's name and an operation name.
 * createDocument first reads the picked image fully into memory and sends it as the multipart
 * "photo" part. With no image Uri, null is sent in its place.
 */
package io.moj.mobile.android.motion.data.repository.vehicles

import android.net.Uri
import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.data.callback.EmptyCallback
import io.moj.mobile.android.motion.util.extension.await
import io.moj.motion.data.api.SFApi
import io.moj.motion.data.model.glovebox.Document
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.FileNotFoundException

class DocumentDefaultRepository(
    private val app: App,
    private val sfApi: SFApi
) : DocumentRepository {

    override suspend fun getDocument(documentId: String): Document =
        sfApi.getDocument(documentId)
            .await(callback = EmptyCallback(app, javaClass.simpleName, "GetDocument"))

    override suspend fun createDocument(assetId: String, document: Document, imageUri: Uri?): Document =
        sfApi.createDocument(assetId, document, imageUri?.let { photoPart(it) })
            .await(callback = EmptyCallback(app, javaClass.simpleName, "CreateDocument"))

    override suspend fun updateDocument(documentId: String, document: Document): Document =
        sfApi.updateDocument(documentId, document)
            .await(callback = EmptyCallback(app, javaClass.simpleName, "UpdateDocument"))

    /** The photo read from [uri], as the "photo" part of the upload. */
    private fun photoPart(uri: Uri): MultipartBody.Part {
        val resolver = app.contentResolver
        // The whole file is read into memory; when the resolver gives no stream,
        // FileNotFoundException is thrown before any request is made.
        val bytes = resolver.openInputStream(uri)?.use { it.readBytes() }
            ?: throw FileNotFoundException("Cannot read $uri")
        // Falls back to image/jpeg when the resolver knows no type, and the file name falls back
        // to "photo.jpg".
        val type = MediaType.parse(resolver.getType(uri) ?: "image/jpeg")
        return MultipartBody.Part.createFormData("photo", uri.lastPathSegment ?: "photo.jpg", RequestBody.create(type, bytes))
    }
}
