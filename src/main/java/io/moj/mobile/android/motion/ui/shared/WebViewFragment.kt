/*
 * Loads a URL passed in the arguments into a WebView, with JavaScript enabled only when the caller
 * asked for it and the cache turned off. A WebViewClient hides the progress bar when a page
 * finishes and hands links ending in ".pdf" to an external app. It also routes both generic and
 * HTTP load errors into one onError routine, which may show the base fragment's network-error
 * dialog. The retry and cancel callbacks from BaseFragment either reload the same URL with the
 * progress bar shown or finish the hosting activity.
 */
package io.moj.mobile.android.motion.ui.shared

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import io.moj.java.sdk.logging.Log
import io.moj.mobile.android.motion.R
import io.moj.mobile.module.utility.android.view.applyAttributeColor
import io.moj.motion.base.core.BaseFragment
import java.net.HttpURLConnection

class WebViewFragment : BaseFragment() {

    /**
     * Both views are set in onCreateView; the callbacks below reach them only through these
     * fields.
     */
    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null

    /**
     * Read once, on first use. The !! throws if ARG_URL is missing, which newInstance and
     * newArguments never allow.
     */
    private val url: String by lazy {
        arguments?.getString(ARG_URL)!!
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_web_view, container, false)
        progressBar = view.findViewById<ProgressBar>(R.id.progress)?.also {
            it.applyAttributeColor(view.context, R.attr.accentOneColor)
        }
        webView = view.findViewById<WebView>(R.id.web_view)!!
        webView?.webViewClient = object : WebViewClient() {
            // Runs for every finished page, including error pages, so the spinner never stays
            // visible after a load ends; the !! relies on the layout having a progress view.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                Log.v(TAG, "onPageFinished($url)")
                progressBar!!.visibility = View.GONE
            }

            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                val uri = Uri.parse(failingUrl)
                onError(uri, errorCode, description)
            }

            @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, error: WebResourceResponse) {
                super.onReceivedHttpError(view, request, error)
                // The runtime check repeats the annotation's API level, since
                // WebResourceRequest.url and the response fields exist only from Lollipop.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val uri: Uri = request.url
                    val statusCode: Int = error.statusCode
                    val description: String = error.reasonPhrase
                    onError(uri, statusCode, description)
                }
            }

            // URLs ending in ".pdf" are opened by an external app. The match is case-sensitive and
            // misses URLs with a query after ".pdf". If no app handles the intent, the failure is
            // only logged.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // get a references to any urls that end with pdf in your web view
                // so you can launch it in an app that can handle it
                if (request?.url.toString().endsWith(".pdf")) {
                    val i = Intent(Intent.ACTION_VIEW, Uri.parse(request?.url.toString()))
                    try {
                        startActivity(i)
                    } catch (e: ActivityNotFoundException) {
                        Log.e(TAG, "No app to open ${request?.url}")
                    }
                    // Returning true stops the WebView from loading the PDF itself, whether or not
                    // an external app was found.
                    return true
                }
                // A null request turns into the string "null", which fails the suffix test and
                // ends up here with the default handling.
                return super.shouldOverrideUrlLoading(view, request)
            }

            // Errors with status 401 or 404 are only logged. For other errors the dialog appears
            // only when the failing path equals the path of this fragment's URL; hosts are not
            // compared. For example, if the fragment's URL has path "/help", a failing
            // "/img/logo.png" is ignored, while a failing "/help" on any host shows the dialog.
            private fun onError(uri: Uri, statusCode: Int, description: String) {
                Log.e(TAG, "onError($uri, $statusCode - $description)")

                if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    return
                }

                val parsedUri = Uri.parse(url)
                if (parsedUri.path == uri.path) {
                    // dialogHelper comes from BaseFragment and is assumed non-null here.
                    dialogHelper!!.showNetworkError(true)
                }
            }
        }

        webView?.setLayerType(View.LAYER_TYPE_NONE, null)
        val settings = webView?.settings
        // JavaScript stays off unless the caller passed jsEnabled = true.
        settings?.javaScriptEnabled = javaScriptEnabled
        // Every load, including retries, bypasses the cache and goes to the network.
        settings?.cacheMode = WebSettings.LOAD_NO_CACHE

        // show the license page at 100% scale with autosized text
        val aboutUrl = context?.resources?.getString(R.string.about_license_url)
        // Exact string match only. When context is null, aboutUrl is null and never equals the
        // non-null url.
        if (url == aboutUrl) {
            settings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
            settings?.useWideViewPort = true
            webView?.setInitialScale(100)
        }

        // Called on each view creation, so a recreated view loads the URL again from the start.
        webView?.loadUrl(url)

        return view
    }

    /**
     * Read from the arguments on every access; requireArguments throws if the fragment has no
     * arguments.
     */
    private val javaScriptEnabled: Boolean
        get() = requireArguments().getBoolean(ARG_JS_ENABLED)

    /**
     * Reloads the original URL rather than whatever page the user had navigated to, and shows the
     * spinner again until onPageFinished hides it.
     */
    override fun onRetryRequest() {
        progressBar?.visibility = View.VISIBLE
        webView?.loadUrl(url)
    }

    /**
     * Cancelling the error closes the whole hosting activity, not just this fragment.
     */
    override fun onCancelRequest() {
        super.onCancelRequest()
        requireActivity().finish()
    }

    companion object {

        private val TAG = WebViewFragment::class.java.simpleName

        private const val ARG_URL = "ARG_URL"
        private const val ARG_JS_ENABLED = "ARG_JS_ENABLED"

        fun newInstance(url: String, jsEnabled: Boolean = false): WebViewFragment {
            return WebViewFragment().apply {
                arguments = newArguments(url, jsEnabled)
            }
        }

        /**
         * Builds the bundle that newInstance attaches, and can also be called on its own;
         * jsEnabled defaults to false, as in newInstance.
         */
        fun newArguments(url: String, jsEnabled: Boolean = false): Bundle {
            return Bundle().apply {
                putString(ARG_URL, url)
                putBoolean(ARG_JS_ENABLED, jsEnabled)
            }
        }
    }
}
