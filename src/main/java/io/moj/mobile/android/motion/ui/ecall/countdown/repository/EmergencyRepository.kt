package io.moj.mobile.android.motion.ui.ecall.countdown.repository

import io.moj.mobile.module.utility.android.arch.state.BaseResult

/**
 * The emergency call placed after a detected crash: cancelled by the user, or asked for at once.
 */
interface EmergencyRepository {
    suspend fun cancelEmergencyCall(incidentId: String): BaseResult<Unit>
    suspend fun requestEmergencyCall(incidentId: String): BaseResult<Unit>
}
