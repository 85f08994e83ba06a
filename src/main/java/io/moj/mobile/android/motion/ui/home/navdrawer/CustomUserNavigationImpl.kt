/*
 * Builds the first custom menu URL by formatting a scheme string resource with the first argument,
 * then launches it with its title and the screen key given at construction.
 */
package io.moj.mobile.android.motion.ui.home.navdrawer

import android.content.Context
import io.moj.mobile.android.motion.R

class CustomUserNavigationImpl(context: Context, val screenKey: String?) : CustomUserNavigation(context) {

    override fun openFistLink(vararg args: String?) {
        // args.first() throws NoSuchElementException when no arguments are passed; a null first
        // argument goes into the format as is.
        val url = context.getString(R.string.menu_custom_navigation_url_1_scheme, args.first())
        val title = context.getString(R.string.menu_custom_url_1_title)

        launch(url, title, screenKey)
    }


}
