package io.moj.mobile.android.motion.util.extension

import io.moj.java.sdk.model.values.TirePressure
import io.moj.motion.base.extention.isTirePressureIssue as tirePressureIssue
import io.moj.motion.base.extention.isTirePressureLow as tirePressureLow
import io.moj.motion.base.extention.isTirePressureSensorError as tirePressureSensorError
import io.moj.motion.base.extention.isTirePressureVeryLow as tirePressureVeryLow

/*
 * The tire checks of the vehicle screens, as calls. Each one holds only while the vehicle reports
 * a tire pressure warning (see the TirePressure properties in base.extention).
 */

/** A tire is in Alert. */
fun TirePressure.isTirePressureVeryLow(): Boolean = tirePressureVeryLow

/** A tire is Low. */
fun TirePressure.isTirePressureLow(): Boolean = tirePressureLow

/** A tire pressure sensor reports a Fault. */
fun TirePressure.isTirePressureSensorError(): Boolean = tirePressureSensorError

/** A tire reports an Unknown status. */
fun TirePressure.isTirePressureIssue(): Boolean = tirePressureIssue
