package io.moj.mobile.android.motion.util.extension

import io.moj.java.sdk.model.values.BrakeFluid

/**
 * The brake fluid check for a reading that may be missing: no reading means no warning.
 */
fun BrakeFluid?.hasWarning(): Boolean = this?.hasWarning() == true
