package io.moj.mobile.android.motion.ui.features.common.overview

import android.content.Intent
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * The car status tiles of the overview.
 */
enum class OverviewStatusItemType {
    Fuel,
    Battery,
    Dtc,
    Recalls,
    Wifi,
    ServiceSchedule
}

/**
 * One car status tile: its icon (the fuel tile draws [foregroundIconResId] over
 * [backgroundIconResId]), tinted with the [iconColorResId] theme colour, its title, what it reads
 * out for accessibility, and the screen it opens.
 */
data class DecoratedItem(
    val itemType: OverviewStatusItemType,
    @DrawableRes val foregroundIconResId: Int,
    @DrawableRes val backgroundIconResId: Int,
    @AttrRes val iconColorResId: Int,
    @StringRes val titleRes: Int,
    val descriptionForAccessibility: String?,
    val intent: Intent?
)
