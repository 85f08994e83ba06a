/*
 * Opens URLs and checks remote resources. The launch overloads build an ACTION_VIEW intent through
 * intent, and when no activity can handle it they show a toast instead of letting the exception
 * escape. The overload taking a title and an Event first checks a boolean resource to choose
 * between the in-app WebViewActivity and an outside handler. Two private AsyncTasks do their
 * network work off the main thread and report back in onPostExecute. One enables or disables a
 * TextView depending on whether a URL answers with 200, and the other reads a URL out of a remote
 * XML document and hands it to a callback.
 */
package io.moj.mobile.android.motion.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.widget.TextView
import android.widget.Toast

import io.moj.java.sdk.logging.Log
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.WebViewActivity
import io.moj.motion.base.analytics.Event

import java.io.IOException
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL

import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException

import org.xml.sax.InputSource
import org.xml.sax.SAXException

object UrlUtils {

    interface OnUrlReachableCallback {
        fun onUrlReached(isReachable: Boolean)
    }

    interface OnUrlRetrievedCallback {
        fun onUrlRetrieved(url: String)
    }

    fun launch(context: Context, urlResId: Int) {
        val url = context.getString(urlResId)
        launch(context, url)
    }

    fun launch(context: Context, url: String) {
        try {
            context.startActivity(intent(url))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, R.string.error_intent_not_handled, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * When R.bool.webview_open_links_internally is false, the title and event are unused and the
     * link goes to an outside handler through the plain launch.
     */
    fun launch(context: Context, urlResId: Int, titleResId: Int, event: Event) {
        try {
            if (context.getResources().getBoolean(R.bool.webview_open_links_internally)) {
                val url = context.getString(urlResId)
                val title = context.getString(titleResId)
                context.startActivity(WebViewActivity.newIntent(context, url, title, null, event))
            } else {
                launch(context, urlResId)
            }
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, R.string.error_intent_not_handled, Toast.LENGTH_SHORT).show()
        }
    }

    fun checkUrlReachable(url: String, textView: TextView) {
        CheckUrlReachable(url, textView).execute()
    }

    private class CheckUrlReachable(private val stringUrl: String, textView: TextView) : AsyncTask<String, Void, Boolean>() {
        private val callbackRef: TextView? by weak(textView)

        /**
         * Only a 200 response counts as reachable. Redirects, other 2xx codes, hitting the 3000 ms
         * connect timeout or any other IOException all yield false, and the connection is closed
         * in every case.
         */
        override fun doInBackground(vararg params: String): Boolean {
            var urlReachable = false

            with(URL(this.stringUrl).openConnection() as HttpURLConnection) {
                try {
                    connectTimeout = 3000
                    connect()
                    if (responseCode == 200) {
                        urlReachable = true
                    }
                } catch (e: IOException) {
                    Log.d(CheckUrlReachable::class.java.simpleName, e.toString())
                } finally {
                    disconnect()
                }
            }

            return urlReachable
        }

        override fun onPostExecute(result: Boolean) {
            // Enables the view on success and disables it on failure, so its enabled state follows
            // the last check; if callbackRef is null, nothing changes.
            callbackRef?.isEnabled = result
        }
    }

    fun intent(url: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        return intent
    }

    private class GetUrlFromXmlAsyncTask(parent: OnUrlRetrievedCallback, private val xmlUrl:String) : AsyncTask<Void, Void, String>() {

        /**
         * Held weakly so that holding the callback here does not by itself keep its owner from
         * being collected while the download runs.
         */
        private val parentRef: WeakReference<OnUrlRetrievedCallback> = WeakReference(parent)

        override fun doInBackground(vararg voids: Void): String? {
            try {
                val url = URL(xmlUrl)
                url.openStream().use { stream ->
                    val factory = DocumentBuilderFactory.newInstance()
                    // Reject DTDs so the remote document can't pull in external entities
                    try {
                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
                    } catch (e: ParserConfigurationException) {}
                    val doc = factory.newDocumentBuilder().parse(InputSource(stream))
                    // Merges adjacent text nodes so that the first child of the url element
                    // carries its whole text.
                    doc.documentElement.normalize()
                    val nList = doc.getElementsByTagName("url")
                    if (nList.length > 0) {
                        val node = nList.item(0)
                        // Only the first url element is read. An empty element, or one whose first
                        // child is not a text node, yields null, and the text is returned
                        // untrimmed.
                        node.firstChild?.let {
                            return it.nodeValue
                        }
                    }
                }
            } catch (e: ParserConfigurationException) {} catch (e: IOException) {} catch (e: SAXException) {}

            // Configuration, parse and IO failures are swallowed and also end here with null.
            return null
        }

        override fun onPostExecute(url: String?) {
            parentRef.get()?.let {
                // A null result, or a callback that has already been collected, means
                // onUrlRetrieved is never called, so failures are silent to the caller.
                if (url != null) {
                    it.onUrlRetrieved(url)
                }
            }
        }
    }

    fun getUrlFromXml(parent: OnUrlRetrievedCallback, xmlUrl:String) {
        GetUrlFromXmlAsyncTask(parent, xmlUrl).execute()
    }
}
