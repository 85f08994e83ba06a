/*
 * Implements EmergencyRepository with SFApi: each method builds a new call for the incident, and
 * run executes it and turns the HTTP outcome into a BaseResult.
 */
package io.moj.mobile.android.motion.ui.ecall.countdown.repository

import io.moj.mobile.module.utility.android.arch.state.BaseResult
import io.moj.motion.data.api.SFApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Call
import java.io.IOException

class EmergencyDefaultRepository(
    private val api: SFApi,
) : EmergencyRepository {

    override suspend fun cancelEmergencyCall(incidentId: String): BaseResult<Unit> =
        run(api.cancelEmergencyIncident(incidentId))

    override suspend fun requestEmergencyCall(incidentId: String): BaseResult<Unit> =
        run(api.requestEmergencyCall(incidentId))

    /**
     * Runs the call off the main thread; any answer other than 2xx is an error.
     */
    private suspend fun run(call: Call<Void>): BaseResult<Unit> = withContext(Dispatchers.IO) {
        try {
            // execute blocks, hence the IO dispatcher above.
            val response = call.execute()
            if (response.isSuccessful) {
                BaseResult.Success(Unit)
            } else {
                // Any status outside 2xx, for example 404, becomes an error whose message is "HTTP
                // 404".
                BaseResult.Error(IOException("HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            // Network and other exceptions are returned as errors rather than thrown.
            BaseResult.Error(e)
        }
    }
}
