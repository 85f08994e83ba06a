package io.moj.mobile.android.motion.ui.settings

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import io.moj.mobile.android.motion.R

/**
 * Fills a settings row (an item_settings_row: icon, title, subtitle and an emphasis dot). A
 * resource id of 0 leaves that part empty: no subtitle text, or no icon (the icon view is
 * hidden).
 */
object SettingsViewUtils {

    /**
     * Returns the row's subtitle view, which callers keep to show the current value.
     */
    fun initSetting(
        container: View,
        @StringRes titleResId: Int,
        @StringRes subtitleResId: Int,
        @DrawableRes iconResId: Int,
        @ColorInt iconTint: Int
    ): TextView {
        val subtitle = initSetting(container, container.context.getString(titleResId), iconResId, iconTint)
        if (subtitleResId != 0) {
            subtitle.setText(subtitleResId)
        }
        return subtitle
    }

    fun initSetting(
        container: View,
        @StringRes titleResId: Int,
        @DrawableRes iconResId: Int,
        @ColorInt iconTint: Int
    ): TextView = initSetting(container, container.context.getString(titleResId), iconResId, iconTint)

    fun initSetting(
        container: View,
        title: String,
        @DrawableRes iconResId: Int,
        @ColorInt iconTint: Int
    ): TextView {
        container.findViewById<TextView>(R.id.txt_title).text = title
        val icon = container.findViewById<ImageView>(R.id.img_icon)
        if (iconResId != 0) {
            icon.setImageResource(iconResId)
            icon.setColorFilter(iconTint)
            icon.visibility = View.VISIBLE
        } else {
            icon.visibility = View.GONE
        }
        return container.findViewById(R.id.txt_subtitle)
    }

    /**
     * The emphasis dot draws the eye to a row that needs the user's attention.
     */
    fun initSetting(
        container: View,
        title: String,
        @StringRes subtitleResId: Int,
        @DrawableRes iconResId: Int,
        showEmphasis: Boolean
    ): TextView {
        container.findViewById<TextView>(R.id.txt_title).text = title
        val icon = container.findViewById<ImageView>(R.id.img_icon)
        if (iconResId != 0) {
            icon.setImageResource(iconResId)
            icon.visibility = View.VISIBLE
        } else {
            icon.visibility = View.GONE
        }
        val subtitle = container.findViewById<TextView>(R.id.txt_subtitle)
        if (subtitleResId != 0) {
            subtitle.setText(subtitleResId)
        }
        container.findViewById<View>(R.id.img_emphasis).visibility = if (showEmphasis) View.VISIBLE else View.GONE
        return subtitle
    }
}
