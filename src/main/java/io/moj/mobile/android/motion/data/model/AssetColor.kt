package io.moj.mobile.android.motion.data.model

import android.content.Context
import android.util.TypedValue
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import io.moj.mobile.android.motion.R

/**
 * The colours a user can give an asset's map pin. The key is what the vehicle storage keeps.
 * DEFAULT follows the theme's map pin colour.
 */
enum class AssetColor(
    val key: String,
    @ColorRes private val colorResId: Int,
    @StringRes val stringResId: Int,
    val showInSelector: Boolean = true
) {
    DEFAULT("Default", R.color.asset_color_default, R.string.asset_color_default),
    BLACK("Black", R.color.asset_color_black, R.string.asset_color_black),
    GREY("Grey", R.color.asset_color_grey, R.string.asset_color_grey),
    WHITE("White", R.color.asset_color_white, R.string.asset_color_white),
    RED("Red", R.color.asset_color_red, R.string.asset_color_red),
    ORANGE("Orange", R.color.asset_color_orange, R.string.asset_color_orange),
    YELLOW("Yellow", R.color.asset_color_yellow, R.string.asset_color_yellow),
    GREEN("Green", R.color.asset_color_green, R.string.asset_color_green),
    BLUE("Blue", R.color.asset_color_blue, R.string.asset_color_blue),
    PURPLE("Purple", R.color.asset_color_purple, R.string.asset_color_purple);

    /**
     * The colour resource to paint this colour with. DEFAULT takes the theme's mapMarkerPinColor
     * when it refers to a colour resource, and its own resource otherwise.
     */
    @ColorRes
    fun getColorId(context: Context): Int {
        if (this == DEFAULT) {
            val typedValue = TypedValue()
            if (context.theme.resolveAttribute(R.attr.mapMarkerPinColor, typedValue, true) && typedValue.resourceId != 0) {
                return typedValue.resourceId
            }
        }
        return colorResId
    }

    @ColorInt
    fun getColorValue(context: Context): Int = ContextCompat.getColor(context, getColorId(context))

    companion object {
        /**
         * The colour stored under the given key, ignoring case; DEFAULT for a null or unknown key.
         */
        @JvmStatic
        fun fromString(key: String?): AssetColor = values().firstOrNull { it.key.equals(key, true) } ?: DEFAULT
    }
}
