/*
 * Top-level wrappers that pass every argument unchanged to the extension function of the same
 * name. Their defaults (no subtitle, select false, R.string.back as the back description) give
 * Kotlin callers shorter calls. No @JvmOverloads is declared, so Java callers must pass every
 * argument.
 */
package io.moj.motion.base.util

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import io.moj.motion.base.R

/*
 * The toolbar and accessibility helpers of AccessibilityUtils.kt in the call form some screens use:
 * the receiver (fragment or toolbar) passed as the first argument. Each one hands over to the
 * receiver form.
 */

fun setTitleAndSubtitleForAccessibility(
    fragment: Fragment,
    title: CharSequence?,
    subtitle: CharSequence? = null,
    select: Boolean = false
) = fragment.setTitleAndSubtitleForAccessibility(title, subtitle, select)

fun setTitleSupportForAccessibility(fragment: Fragment, title: CharSequence?, select: Boolean = false) =
    fragment.setTitleSupportForAccessibility(title, select)

fun setSubtitleForAccessibility(fragment: Fragment, title: CharSequence?, select: Boolean = false) =
    fragment.setSubtitleForAccessibility(title, select)

/**
 * A call with only toolbar, activity and backEnabled resolves to this form, because the resource
 * form below has no default for titleResId.
 */
fun setupActionBar(
    toolbar: Toolbar,
    activity: AppCompatActivity,
    backEnabled: Boolean,
    title: CharSequence? = null,
    subtitle: CharSequence? = null
): ActionBar? = toolbar.setupActionBar(activity, backEnabled, title, subtitle)

fun setupActionBar(
    toolbar: Toolbar,
    activity: AppCompatActivity,
    backEnabled: Boolean,
    @StringRes titleResId: Int
): ActionBar? = toolbar.setupActionBar(activity, backEnabled, titleResId)

/**
 * Takes a non-null context only; the answer comes entirely from the context extension.
 */
fun accessibilityEnabled(context: Context): Boolean = context.accessibilityEnabled()

/**
 * navigationContentDescription falls back to R.string.back when the caller gives none.
 */
fun setupBackNavigationForAccessibility(
    toolbar: Toolbar,
    @DrawableRes tintResId: Int,
    @StringRes navigationContentDescription: Int = R.string.back
) = toolbar.setupBackNavigationForAccessibility(tintResId, navigationContentDescription)
