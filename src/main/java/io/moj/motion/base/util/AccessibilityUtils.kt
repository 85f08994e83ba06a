/*
 * Extension helpers that make toolbar titles, menu items and navigation icons readable by
 * accessibility services. The Fragment title setters update the toolbar text and, unless select is
 * set, copy the title to the activity title. They then go from the Activity to the window's root
 * view to View.announceAccessibilityForToolbar. That function finds R.id.toolbar and either
 * focuses it and announces the combined title, or hides it from accessibility while keeping the
 * text as its description. The navigation and action bar setups wrap ToolbarUtils and add a spoken
 * label for the navigation icon.
 */
package io.moj.motion.base.util

import android.app.Activity
import android.content.Context
import android.view.MenuItem
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.Fragment
import io.moj.mobile.module.utility.android.extension.setSubtitle
import io.moj.mobile.module.utility.android.extension.setTitleSupport
import io.moj.mobile.module.utility.android.view.ToolbarUtils
import io.moj.motion.base.R

/**
 * text is a string resource id, resolved through the action view's context and passed to the
 * String overload.
 */
fun MenuItem.setUpAccessibilityText(text: Int) {
    val context = actionView.context
    setUpAccessibilityText(context.getString(text))
}

fun MenuItem.setUpAccessibilityText(text: String) {
    // The description goes on both the action view, when one exists, and the item itself through
    // MenuItemCompat.
    actionView?.contentDescription = text
    MenuItemCompat.setContentDescription(this, text)
}

fun Fragment.setTitleAndSubtitleForAccessibility(
    title: CharSequence?,
    subtitle: CharSequence? = null,
    select: Boolean = false
) {
    setTitleSupport(title)
    setSubtitle(subtitle)
    // With select true the activity title is left alone, and the toolbar is focused and announced
    // instead.
    if (!select) activity?.title = title
    activity?.announceAccessibilityForToolbar(select)
}

fun Fragment.setTitleSupportForAccessibility(
    title: CharSequence?,
    select: Boolean = false
) {
    setTitleSupport(title)
    if (!select) activity?.title = title
    activity?.announceAccessibilityForToolbar(select)
}

fun Fragment.setSubtitleForAccessibility(
    title: CharSequence?,
    select: Boolean = false
) {
    setSubtitle(title)
    if (!select) activity?.title = title
    activity?.announceAccessibilityForToolbar(select)
}

fun Fragment.announceAccessibilityForToolbar(select: Boolean = false) {
    view?.announceAccessibilityForToolbar(select)
}

fun Activity.announceAccessibilityForToolbar(select: Boolean = false) {
    // Searches the whole window hierarchy, so the toolbar is found even outside a fragment's view.
    window.decorView.rootView?.announceAccessibilityForToolbar(select)
}

fun View.announceAccessibilityForToolbar(select: Boolean = false) {
    // Returns without effect if no view has R.id.toolbar or that view is not a Toolbar.
    val toolbar = findViewById<View>(R.id.toolbar) as? Toolbar ?: return
    val textToPronounce = combineTitleAndSubtitle(
        toolbar.title,
        toolbar.subtitle
    )
    if (select) toolbar.selectAndAnnounceAccessibilityMessage(
        textToPronounce
    )
    else {
        // Without select the toolbar is not exposed on its own, but it keeps the combined text as
        // its description.
        toolbar.importantForAccessibility =
            View.IMPORTANT_FOR_ACCESSIBILITY_NO
        toolbar.contentDescription = textToPronounce
    }
}

fun combineTitleAndSubtitle(title: CharSequence?, subtitle: CharSequence?): String {
    // Null parts become empty before trimming. Title "Trips" with a null subtitle gives "Trips "
    // and then "Trips". Two nulls give an empty string.
    return "${title ?: ""} ${subtitle ?: ""}".trim()
}

fun View.selectAndAnnounceAccessibilityMessage(textToPronounce: String) {
    this.contentDescription = textToPronounce
    this.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
    // The focus event prompts an active screen reader to read the description just set.
    this.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
}

fun Toolbar.setupBackNavigationForAccessibility(@DrawableRes tintResId: Int, @StringRes navigationContentDescription: Int = R.string.back) {
    ToolbarUtils.setupBackNavigation(this, tintResId)
    this.navigationContentDescription = context.getString(navigationContentDescription)
}

fun Toolbar.setupCloseNavigationForAccessibility(@DrawableRes tintResId: Int, @StringRes navigationContentDescription: Int = R.string.close) {
    ToolbarUtils.setupCloseNavigation(this, tintResId)
    this.navigationContentDescription = context.getString(navigationContentDescription)
}

fun Toolbar.setupMenuNavigationForAccessibility(@DrawableRes tintResId: Int, @StringRes navigationContentDescription: Int = R.string.accessibility_menu) {
    ToolbarUtils.setupMenuNavigation(this, tintResId)
    this.navigationContentDescription = context.getString(navigationContentDescription)
}

fun Toolbar.setupActionBar(activity: AppCompatActivity, backEnabled: Boolean, title: CharSequence?, subtitle: CharSequence? = null): ActionBar? {
    if (backEnabled) {
        // The toolbar is marked important only when back is enabled, so its back icon is read with
        // the R.string.back label.
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        navigationContentDescription = context.getString(R.string.back)
    }
    activity.title = title
    return ToolbarUtils.setupActionBar(activity, this, backEnabled, title, subtitle)
}

fun Toolbar.setupActionBar(activity: AppCompatActivity, backEnabled: Boolean, @StringRes titleResId: Int): ActionBar? {
    if (backEnabled) navigationContentDescription = context.getString(R.string.back)
    // A resource id of 0 means no title, so the activity title is cleared instead of being looked
    // up.
    activity.title = if (titleResId == 0) null else activity.getString(titleResId)
    return ToolbarUtils.setupActionBar(activity, this, backEnabled, titleResId)
}

fun Context.accessibilityEnabled(): Boolean =
    (getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager).let {
        // Touch exploration must also be on, so this is true only while a touch-exploring service
        // runs, not just any accessibility service.
        it.isEnabled && it.isTouchExplorationEnabled
    }
