/*
 * Shows a notification detail screen with a relative date, an optional title and subtitle, and a
 * body that is either a decoded image or HTML text. The companion builds the argument bundle by
 * adding the title, subtitle and content keys to the base bundle, and onCreateView reads them
 * back. The content string goes to an AsyncTask that tries to decode it as a base64 image off the
 * main thread. When the task finishes, it shows the image, or renders the same string as linkified
 * HTML if decoding gave no bitmap.
 */
package io.moj.mobile.android.motion.ui.settings.notifications.details

import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.android.motion.data.model.Device
import io.moj.mobile.module.utility.android.common.TimeUtils
import io.moj.mobile.module.utility.android.extension.string
import io.moj.mobile.module.utility.android.image.decodeBase64Image
import io.moj.mobile.module.utility.android.os.HtmlUtils

import java.lang.ref.WeakReference

class BasicNotificationDetailFragment : BaseAssetNotificationDetailFragment() {

    /**
     * Set in onCreateView and read later by the task's onPostExecute, so it must be set before the
     * task starts.
     */
    private lateinit var root: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_notification_detail_text, container, false)
        // If either context or arguments is null, every view keeps its layout state and no content
        // task starts.
        context?.let { context ->
            arguments?.let { arguments ->

                root.findViewById<TextView>(R.id.txt_date).text =
                        TimeUtils.getRelativeTimeSpanString(context, arguments.getLong("ARG_ASSET_TIMESTAMP"))

                // The title view is made visible only for a non-empty title; otherwise its
                // visibility is left as the layout sets it.
                if (arguments.string(ARG_NOTIFICATION_TITLE).isNotEmpty()) {
                    root.findViewById<TextView>(R.id.txt_title).visibility = View.VISIBLE
                    root.findViewById<TextView>(R.id.txt_title).text = arguments.getString(ARG_NOTIFICATION_TITLE)
                }

                // Only a null subtitle hides the view; an empty string is still shown.
                root.findViewById<TextView>(R.id.txt_subtitle).apply {
                    arguments.getString(ARG_NOTIFICATION_SUB_TITLE)?.let {
                        this.text = it
                        this.visibility = View.VISIBLE
                    } ?: run {
                        this.visibility = View.GONE
                    }
                }

                // Content is either a base64 encoded image or HTML text
                arguments.getString(ARG_CONTENT)?.let { content ->
                    BuildImageAsyncTask(this, content).execute()
                }
            }
        }
        return root
    }

    override fun onAssetLoaded(asset: Asset?, device: Device?) {
        // Nothing to do
    }

    /**
     * Holds the fragment weakly, so a pending decode does not keep a destroyed fragment alive.
     */
    private class BuildImageAsyncTask(parent: BasicNotificationDetailFragment, private val inputString: String) :
        AsyncTask<Void, Void, Bitmap>() {

        private val parentRef = WeakReference(parent)

        override fun doInBackground(vararg voids: Void?): Bitmap? {
            return decodeBase64Image(inputString)
        }

        /**
         * Runs on the main thread; a null bitmap means the string was not a decodable image, so it
         * is rendered as HTML instead.
         */
        override fun onPostExecute(imageBitmap: Bitmap?) {
            // If the fragment has already been collected, the result is dropped.
            parentRef.get()?.let { parent ->
                imageBitmap?.let { bitmap ->
                    parent.root.findViewById<ImageView>(R.id.img_content).apply {
                        setImageBitmap(bitmap)
                        visibility = View.VISIBLE
                    }
                    parent.root.findViewById<TextView>(R.id.txt_body).visibility = View.GONE
                } ?: run {
                    parent.root.findViewById<TextView>(R.id.txt_body).apply {
                        // Set before the text, because setText applies the auto-link mask at the
                        // moment the text is assigned.
                        autoLinkMask = Linkify.ALL
                        // FROM_HTML_MODE_COMPACT needs API 24 (N); older devices go through
                        // HtmlUtils.
                        text = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Html.fromHtml(inputString, Html.FROM_HTML_MODE_COMPACT)
                        } else {
                            HtmlUtils.fromHtml(inputString)
                        }
                        visibility = View.VISIBLE
                    }
                    parent.root.findViewById<ImageView>(R.id.img_content).visibility = View.GONE
                }
            }
        }
    }

    companion object {

        private const val ARG_NOTIFICATION_TITLE = "ARG_NOTIFICATION_TITLE"
        private const val ARG_NOTIFICATION_SUB_TITLE = "ARG_NOTIFICATION_SUB_TITLE"
        private const val ARG_CONTENT = "ARG_CONTENT"

        fun newInstance(
            assetId: String,
            screenTitle: String,
            assetName: String,
            timestamp: Long,
            notificationTitle: String,
            notificationSubTitle: String?,
            content: String
        ): BasicNotificationDetailFragment {
            return BasicNotificationDetailFragment().apply {
                arguments = newArguments(assetId, screenTitle, assetName, timestamp, notificationTitle, notificationSubTitle, content)
            }
        }

        /**
         * A null notificationSubTitle is stored as null, so onCreateView later hides the subtitle
         * view.
         */
        fun newArguments(
            assetId: String,
            screenTitle: String,
            assetName: String,
            timestamp: Long,
            notificationTitle: String,
            notificationSubTitle: String?,
            content: String
        ) = newArgument(assetId, screenTitle, assetName, timestamp).apply {
            putString(ARG_NOTIFICATION_TITLE, notificationTitle)
            putString(ARG_NOTIFICATION_SUB_TITLE, notificationSubTitle)
            putString(ARG_CONTENT, content)
        }
    }
}
