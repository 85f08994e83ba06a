package io.moj.mobile.android.motion.ui.home.navdrawer

import android.content.ActivityNotFoundException
import android.content.Context
import android.widget.Toast
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.WebViewActivity
import io.moj.mobile.android.motion.util.UrlUtils

/**
 * Opens the drawer's custom links (the brand's own pages). The second and third links open their
 * configured URLs; a flavour can override any link, e.g. to pass the device's IMEI.
 */
abstract class CustomUserNavigation(protected val context: Context) {

    open fun openFistLink(vararg args: String?) {
        launch(context.getString(R.string.menu_custom_url_1), context.getString(R.string.menu_custom_url_1_title), null)
    }

    open fun openSecondLink() {
        launch(context.getString(R.string.menu_custom_url_2), context.getString(R.string.menu_custom_url_2_title), null)
    }

    open fun openThirdLink() {
        launch(context.getString(R.string.menu_custom_url_3), context.getString(R.string.menu_custom_url_3_title), null)
    }

    /**
     * Opens [url] in the in-app web view titled [title] when links open internally, otherwise in
     * another app. An empty URL opens nothing.
     */
    protected fun launch(url: String, title: String?, screenKey: String?) {
        if (url.isEmpty()) return
        if (context.resources.getBoolean(R.bool.webview_open_links_internally)) {
            try {
                context.startActivity(WebViewActivity.newIntent(context, url, title, screenKey, null))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, R.string.error_intent_not_handled, Toast.LENGTH_SHORT).show()
            }
        } else {
            UrlUtils.launch(context, url)
        }
    }
}
