package io.moj.motion.base.core.model.enums

import android.content.Context
import android.util.TypedValue
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import io.moj.mobile.android.motion.R

/**
 * The vehicle colours the roadside provider knows, so the driver can be found. The key is what is
 * sent and stored.
 */
enum class DRAColors(
    private val key: String,
    @ColorRes private val colorResId: Int,
    @StringRes private val stringResId: Int
) {
    DEFAULT("Default", R.color.dra_color_default, R.string.vehicle_color_default_color),
    BLACK("Black", R.color.dra_color_black, R.string.dra_color_black),
    WHITE("White", R.color.dra_color_white, R.string.dra_color_white),
    SILVER("Silver", R.color.dra_color_silver, R.string.dra_color_silver),
    GREY("Grey", R.color.dra_color_grey, R.string.dra_color_grey),
    RED("Red", R.color.dra_color_red, R.string.dra_color_red),
    BLUE("Blue", R.color.dra_color_blue, R.string.dra_color_blue),
    GREEN("Green", R.color.dra_color_green, R.string.dra_color_green),
    BROWN("Brown", R.color.dra_color_brown, R.string.dra_color_brown),
    BEIGE("Beige", R.color.dra_color_beige, R.string.dra_color_beige),
    YELLOW("Yellow", R.color.dra_color_yellow, R.string.dra_color_yellow),
    ORANGE("Orange", R.color.dra_color_orange, R.string.dra_color_orange),
    GOLD("Gold", R.color.dra_color_gold, R.string.dra_color_gold),
    PURPLE("Purple", R.color.dra_color_purple, R.string.dra_color_purple);

    fun getKey(): String = key

    @StringRes
    fun getStringResId(): Int = stringResId

    /**
     * DEFAULT takes the theme's map pin colour when it refers to a colour resource.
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

    companion object {
        /**
         * The colour stored under the given key, ignoring case; DEFAULT for a null or unknown key.
         */
        @JvmStatic
        fun fromString(key: String?): DRAColors = values().firstOrNull { it.key.equals(key, true) } ?: DEFAULT
    }
}
