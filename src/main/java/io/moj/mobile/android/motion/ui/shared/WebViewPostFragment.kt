/*
 * Shows a page fetched with an HTTP POST in a WebView and answers the page's geolocation prompts
 * using Play services location settings and runtime permissions. The URL and optional POST body
 * come from the fragment arguments built in the companion object. When the page asks for location,
 * the WebChromeClient stores the origin and callback, and the settings check, the permission
 * result or the resolution result later answers that callback. Load errors on the page's own path
 * open the network-error dialog, whose retry and cancel actions lead back to this fragment. The
 * location-disabled dialog and the system settings screen are linked by request codes that
 * onActivityResult routes.
 */
package io.moj.mobile.android.motion.ui.shared

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import io.moj.java.sdk.logging.Log
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.helper.PermissionManager
import io.moj.mobile.android.motion.util.LocationUtils
import io.moj.mobile.module.utility.android.extension.TAG
import io.moj.mobile.module.utility.android.os.PermissionUtils
import io.moj.mobile.module.utility.android.view.applyAttributeColor
import io.moj.motion.base.core.BaseFragment

import org.koin.android.ext.android.getKoin

class WebViewPostFragment: BaseFragment() {
    /**
     * Read once on first use; the `!!` throws if the fragment was created without ARG_URL.
     */
    private val url by lazy {
        arguments?.getString(ARG_URL)!!
    }

    /**
     * Read from the arguments on each access; requireArguments throws when no arguments were set.
     */
    private val postData: String?
        get() = requireArguments().getString(ARG_POST_DATA)

    private var webView: WebView? = null

    private val cookieManager: CookieManager
        get() = CookieManager.getInstance()

    private var progressBar: ProgressBar? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_web_view, container, false)
        progressBar = view.findViewById(R.id.progress)
        // Both views are assigned here, and the later `!!` uses in this class depend on this
        // order.
        progressBar!!.applyAttributeColor(view.context, R.attr.accentOneColor)
        webView = view.findViewById(R.id.web_view)
        webView!!.webChromeClient = object: WebChromeClient() {
            // The origin and callback are kept so that whichever async path finishes later
            // (settings check, permission result or resolution dialog) can answer this same
            // prompt.
            override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
                this@WebViewPostFragment.origin = origin
                this@WebViewPostFragment.callback = callback
                locationRequestSent = true
                requestHighAccuracyLocation()
            }
        }
        // Runs the settings check before any page prompt arrives; at that point callback is still
        // null, so a success grants nothing and only a resolution dialog can result.
        requestHighAccuracyLocation()
        webView!!.webViewClient = object: WebViewClient() {
            override fun onPageFinished(webView: WebView, url: String) {
                super.onPageFinished(webView, url)
                Log.d(TAG, "onPageFinished($url)")
                cookieManager.getCookie(url)
                // Hides the spinner for every finished load; onRetryRequest shows it again before
                // reposting.
                progressBar!!.visibility = View.GONE
            }

            override fun onReceivedError(webView: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(webView, errorCode, description, failingUrl)
                onError(Uri.parse(failingUrl), errorCode, description)
            }

            override fun onReceivedHttpError(webView: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                super.onReceivedHttpError(webView, request, errorResponse)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    onError(request.url, errorResponse.statusCode, errorResponse.reasonPhrase)
                }
            }

            // A 401 is ignored, and other errors open the retryable network dialog only when the
            // failing path matches the posted URL's path. For example, a failure on /img/logo.png
            // while /form/submit was posted is only logged.
            private fun onError(uri: Uri, statusCode: Int, description: String) {
                Log.w(TAG, "onError($uri, $statusCode - $description)")
                if (statusCode == 401) {
                    return
                }
                val initialUri = Uri.parse(url)
                if (initialUri.path == uri.path) {
                    dialogHelper!!.showNetworkError(true)
                }
            }
        }

        // JavaScript, DOM storage and geolocation are turned on before loadPage so the posted page
        // starts with them available; LOAD_NO_CACHE makes each load hit the network.
        webView!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        val webSettings = webView!!.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.setAppCacheEnabled(true)
        webSettings.setGeolocationEnabled(true)
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE

        loadPage()

        return view
    }

    private var locationRequestSent = false

    private var origin: String? = null
    private var callback: GeolocationPermissions.Callback? = null

    private fun requestHighAccuracyLocation() {
        // A single-update, high-accuracy request; it is only used to check whether the device
        // settings satisfy it, not to fetch a location.
        val builder = LocationSettingsRequest.Builder()
                .addLocationRequest(LocationRequest.create().setNumUpdates(1).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY))
        LocationServices.getSettingsClient(requireActivity())
                .checkLocationSettings(builder.build())
                .addOnCompleteListener(onLocationRequestCompleteListener)
    }

    private val onLocationRequestCompleteListener = object : OnCompleteListener<LocationSettingsResponse> {
        override fun onComplete(task: Task<LocationSettingsResponse>) {
            // Results can arrive after the fragment is detached, and startIntentSenderForResult
            // needs an attached fragment.
            if (!isAdded) return
            locationRequestSent = true
            try {
                task.getResult(ApiException::class.java)
                // Reached only when the settings already meet the request; this answers the stored
                // prompt with allow true and retain false.
                callback?.invoke(origin, true, false)
            } catch (e: ApiException) {
                when (e.statusCode) {
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> if (e is ResolvableApiException) {
                        try {
                            // Show the resolution dialog; the result arrives in onActivityResult().
                            val resolvable = e
                            // Only RESOLUTION_REQUIRED with a resolvable exception shows the
                            // system dialog; other status codes leave the prompt unanswered.
                            startIntentSenderForResult(resolvable.resolution.intentSender, REQUEST_CODE_LOCATION_RESOLVE, null, 0, 0, 0, null)
                        } catch (e: IntentSender.SendIntentException) {
                            // Ignore the error.
                        }
                    }
                }
            }
        }
    }

    /**
     * With a null postData nothing is loaded. Session cookies are cleared right after the POST is
     * issued.
     */
    private fun loadPage() {
        postData?.let { postData ->
            webView!!.postUrl(url, postData.toByteArray())
            cookieManager.removeSessionCookies(null)
        }
    }

    override fun onResume() {
        super.onResume()
        // After the fragment is recreated, an existing location-disabled dialog is pointed back at
        // this instance so its result still reaches onActivityResult.
        parentFragmentManager.findFragmentByTag(TAG_LOCATIONS_DISABLED_DIALOG)?.takeIf { isResumed }?.setTargetFragment(this, REQUEST_CODE_LOCATION_DISABLED)
        // Runs on every resume, so the permission request repeats until a location permission is
        // granted.
        if (!PermissionUtils.hasLocationPermissions(requireActivity())) {
            getKoin().get<PermissionManager>().request(this, REQUEST_CODE_PERMISSIONS, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        }
        checkLocationEnabled()
    }

    private fun checkLocationEnabled() {
        val context = context ?: return
        // The dialog appears only when a location permission is held but high-accuracy location is
        // off; without permission the request in onResume goes first.
        if ((PermissionUtils.hasPermission(context, ACCESS_FINE_LOCATION) || PermissionUtils.hasPermission(context, ACCESS_COARSE_LOCATION)) && !LocationUtils.isLocationManagerEnabledWithHighAccuracy(context)) {
            showLocationDisabledDialog()
        }
    }

    private fun showLocationDisabledDialog() {
        // The `true` argument and the "later" negative label pass straight to AlertDialogFragment;
        // a positive choice comes back as RESULT_OK under REQUEST_CODE_LOCATION_DISABLED.
        AlertDialogFragment.newInstance(
                R.string.adac_location_disabled_title,
                getString(R.string.adac_location_disabled_message, getString(R.string.app_name)),
                getString(R.string.reservation_navigation_location_disabled_go_to_settings),
                null,
                getString(R.string.later),
                true
        ).apply {
            setTargetFragment(this@WebViewPostFragment, REQUEST_CODE_LOCATION_DISABLED)
            show(this@WebViewPostFragment.parentFragmentManager, TAG_LOCATIONS_DISABLED_DIALOG)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // The stored prompt is answered with allow true whatever resultCode the resolution
            // dialog returned.
            REQUEST_CODE_LOCATION_RESOLVE -> callback?.invoke(origin, true, false)
            REQUEST_CODE_LOCATION_DISABLED -> if (resultCode == Activity.RESULT_OK) {
                // Confirming the dialog opens the system location settings; coming back from them
                // reposts the page so it can ask again.
                startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_LOCATION_SETTINGS)
            }
            REQUEST_CODE_LOCATION_SETTINGS -> loadPage()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when(requestCode) {
            // Any result for this request code answers the stored prompt with allow true; other
            // codes go to the base class.
            REQUEST_CODE_PERMISSIONS -> callback?.invoke(origin, true, false)
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onBackPressed(): Boolean {
        // Returns true when the WebView history consumed the back press, false to let the host
        // handle it.
        return if (this.webView != null && webView!!.canGoBack()) {
            this.webView?.goBack()
            true
        } else {
            false
        }
    }

    override fun onRetryRequest() {
        // Called from the network-error dialog; the spinner stays visible until onPageFinished.
        progressBar!!.visibility = View.VISIBLE
        loadPage()
    }

    override fun onCancelRequest() {
        super.onCancelRequest()
        // Cancelling the error dialog closes the hosting activity.
        requireActivity().finish()
    }

    companion object {
        private val TAG = WebViewPostFragment::class.java.simpleName
        private const val ARG_URL = "ARG_URL"
        private const val ARG_POST_DATA = "ARG_POST_DATA"
        /**
         * The request codes are distinct so onActivityResult and onRequestPermissionsResult can
         * route each result.
         */
        private const val REQUEST_CODE_PERMISSIONS = 0
        private const val REQUEST_CODE_LOCATION_RESOLVE = 1
        private const val REQUEST_CODE_LOCATION_DISABLED = 2
        private const val REQUEST_CODE_LOCATION_SETTINGS = 3
        private const val TAG_LOCATIONS_DISABLED_DIALOG = "TAG_LOCATIONS_DISABLED_DIALOG"

        fun newInstance(url: String, postData: String?) = WebViewPostFragment().apply {
            arguments = newArguments(url, postData)
        }

        /**
         * The arguments can be set on an existing fragment; a null postData is stored as is and
         * makes loadPage a no-op.
         */
        fun newArguments(url: String, postData: String?) = Bundle().apply {
            putString(ARG_URL, url)
            putString(ARG_POST_DATA, postData)
        }
    }
}
