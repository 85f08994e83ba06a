package io.moj.motion.base.util

import android.content.Context
import androidx.annotation.StringRes
import io.moj.motion.base.R
import io.moj.motion.base.preferences.Preference
import java.util.Locale

/**
 * The user's unit system, stored by key in Preference.MEASUREMENT_UNIT.
 */
enum class MeasurementUnit(val key: String, @StringRes val resId: Int) {
    METRIC("metric", R.string.settings_general_unit_metric),
    IMPERIAL_US("imperial_us", R.string.settings_general_unit_imperial);

    companion object {
        /**
         * Null for a null or unknown key.
         */
        fun fromKey(key: String?): MeasurementUnit? = values().firstOrNull { it.key == key }

        fun fromOrdinal(ordinal: Int): MeasurementUnit = values()[ordinal]
    }
}

/**
 * Stores the unit system of the device's country (imperial in the US, Liberia and Myanmar, metric
 * elsewhere) unless the user already has one.
 */
fun initDefaultMeasurementUnit(context: Context) {
    if (MeasurementUnit.fromKey(Preference.MEASUREMENT_UNIT.getValue(context)) != null) return
    val imperial = Locale.getDefault().country in listOf("US", "LR", "MM")
    val unit = if (imperial) MeasurementUnit.IMPERIAL_US else MeasurementUnit.METRIC
    Preference.MEASUREMENT_UNIT.setValue(context, unit.key)
}
