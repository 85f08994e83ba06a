package io.moj.mobile.android.motion.ui.shared.camera

import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import io.moj.java.sdk.logging.Log
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference

/**
 * Writes a captured JPEG to a file in the app's cache directory, off the main thread, and hands
 * the file's Uri to the listener (null when writing failed). The file is named [fileName] plus
 * ".jpg" and is replaced on each capture.
 */
@Suppress("DEPRECATION")
class SaveImageAsyncTask(
    context: Context,
    listener: OnImageReadyListener,
    private val fileName: String
) : AsyncTask<ByteArray, Void, Uri?>() {

    interface OnImageReadyListener {
        fun onImageReady(result: Uri?)
    }

    private val cacheDir: File = context.applicationContext.cacheDir
    private val listenerRef = WeakReference(listener)

    override fun doInBackground(vararg params: ByteArray): Uri? {
        val jpeg = params.firstOrNull() ?: return null
        return try {
            val file = File(cacheDir, "$fileName.jpg")
            file.writeBytes(jpeg)
            Uri.fromFile(file)
        } catch (e: IOException) {
            Log.e(TAG, "Could not save the image", e)
            null
        }
    }

    override fun onPostExecute(result: Uri?) {
        listenerRef.get()?.onImageReady(result)
    }

    companion object {
        private val TAG = SaveImageAsyncTask::class.java.simpleName
    }
}
