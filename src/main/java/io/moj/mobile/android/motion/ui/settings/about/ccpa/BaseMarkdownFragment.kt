/*
 * Shows a markdown document fetched from a locale-specific URL in a MarkdownView and reports load
 * progress and errors. onCreateView inflates the subclass layout, turns off caching and
 * JavaScript, strips one style rule, installs a WebViewClient and then starts loading the URL.
 * That URL is built from the subclass string resource and the device language in upper case. Page
 * start shows a loading indicator, and page finish dismisses it and calls the onWebPageFullyLoaded
 * hook. Load errors and the view model's onRequestFailure flag both surface as a long snackbar on
 * the activity's content view. onResume sets the toolbar title on the host CCPAActivity.
 */
package io.moj.mobile.android.motion.ui.settings.about.ccpa

import android.annotation.TargetApi
import android.graphics.Bitmap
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
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.lifecycle.Observer
import br.tiagohm.markdownview.MarkdownView
import br.tiagohm.markdownview.css.InternalStyleSheet
import com.google.android.material.snackbar.Snackbar
import io.moj.java.sdk.logging.Log
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.shared.ThemedSnackbar
import io.moj.mobile.module.utility.android.extension.getTAG
import io.moj.motion.base.core.BaseMVVMFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Locale

abstract class BaseMarkdownFragment : BaseMVVMFragment<CcpaVM>() {

    override val viewModel: CcpaVM by viewModel()

    /**
     * The host must be a CCPAActivity, because the title is set through an unchecked cast.
     */
    @CallSuper
    override fun onResume() {
        super.onResume()
        (activity as CCPAActivity).setToolbarTitle(getScreenTitleResId())
    }

    @CallSuper
    override fun executeBindings(viewModel: CcpaVM) {
        super.executeBindings(viewModel)

        // Only a true value produces the message; false emissions are ignored.
        viewModel.onRequestFailure.observe(this, Observer { failed ->
            if (failed) {
                showSnackbarMsg(R.string.privacy_center_ccpa_network_error_msg)
            }
        })
    }

    @CallSuper
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(getLayoutRes(), container, false)
        val mdView = root.findViewById<MarkdownView>(R.id.markdownView)
        // With caching off, the document is fetched from the network each time the view is
        // created.
        mdView.settings.run {
            cacheMode = WebSettings.LOAD_NO_CACHE
            javaScriptEnabled = false
        }
        // drop the ".scrollup" rule from the page style
        val style = InternalStyleSheet().apply { removeRule(removeScrollUpRuleName) }
        mdView.addStyleSheet(style)

        // Setting this up so we can listen for page load status.
        mdView.setWebViewClient(object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                // activity is null once the fragment is detached, in which case no progress
                // indicator is shown.
                activity?.getString(R.string.loading)?.let { loadingText ->
                    showProgress(loadingText)
                }
            }

            // Runs after the page finishes, whether or not an error was reported, so subclasses
            // get the hook even for a failed load.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                dismissProgress()
                onWebPageFullyLoaded()
            }

            // This older error callback supplies the failing URL as a string; parsing it gives
            // onError the same Uri shape that the HTTP error path passes.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                val url = Uri.parse(failingUrl)
                onError(url, errorCode, description)
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                super.onReceivedHttpError(view, request, errorResponse)
                // The runtime check keeps the request and response accessors, available from
                // Lollipop, from running on older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val url = request.url
                    val errorCode = errorResponse.statusCode
                    val description = errorResponse.reasonPhrase
                    onError(url, errorCode, description)
                }
            }

            private fun onError(url: Uri, errorCode: Int, description: String) {
                Log.w(getTAG(), "onError($url, $errorCode - $description)")

                // A 401 produces only the log entry.
                if (errorCode == 401) {
                    // ignored
                } else {
                    // Errors on other resources, such as images, stay silent: the snackbar appears
                    // only when the failing path equals the path of the markdown URL, which is
                    // rebuilt exactly as at load time.
                    val urlToCompare = Uri.parse(getString(getMdLink(), Locale.getDefault().language.toUpperCase(Locale.getDefault())))
                    if (urlToCompare.path == url.path) {
                        showSnackbarMsg(R.string.privacy_center_ccpa_network_error_msg)
                    }
                }
            }
        })
        // The resource is a format string, and the language code is passed upper-cased, so a
        // device set to French formats it with "FR".
        mdView.loadMarkdownFromUrl(getString(getMdLink(), Locale.getDefault().language.toUpperCase(Locale.getDefault()))) // locale is needed for links formatting
        return root
    }

    @StringRes
    abstract fun getMdLink(): Int

    /**
     * Hook to perform some operations when web page is loaded.
     */
    open fun onWebPageFullyLoaded() {
    }

    @StringRes
    abstract fun getScreenTitleResId(): Int

    @LayoutRes
    abstract fun getLayoutRes(): Int

    /**
     * Shown on the activity's content root; nothing is shown while the fragment is detached.
     */
    protected fun showSnackbarMsg(@StringRes msgResId: Int) {
        activity?.run {
            ThemedSnackbar.PRIMARY.make(findViewById(android.R.id.content), msgResId, Snackbar.LENGTH_LONG).show()
        }
    }

    companion object {
        const val removeScrollUpRuleName = ".scrollup"
    }
}
