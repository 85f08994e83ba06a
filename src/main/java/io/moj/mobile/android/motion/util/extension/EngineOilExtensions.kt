package io.moj.mobile.android.motion.util.extension

import io.moj.java.sdk.model.values.EngineOil

/** The oil level is reported very low. */
fun EngineOil.hasVeryLowWarning(): Boolean = levelWarningVal == EngineOil.LevelWarning.VeryLow

/** The oil level is reported low (not very low). */
fun EngineOil.hasLowWarning(): Boolean = levelWarningVal == EngineOil.LevelWarning.Low

/** The oil level is reported too high. */
fun EngineOil.hasHighWarning(): Boolean = levelWarningVal == EngineOil.LevelWarning.High

/** The oil pressure is reported low. */
fun EngineOil.hasPressureWarning(): Boolean = pressureWarning == true
