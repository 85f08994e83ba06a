package io.moj.mobile.android.motion.data.repository.user

import io.moj.motion.base.core.model.AccessBody
import io.moj.motion.base.core.model.CcpaStatus
import io.moj.motion.base.core.model.SellBody

/**
 * The user's privacy (CCPA) choices and requests on the server.
 */
interface CcpaRepository {

    /** Whether the user opted out of the sale of their data. */
    suspend fun getCcpaStatus(userId: String?): CcpaStatus?

    suspend fun updateStatus(userId: String?, body: SellBody?)

    /** Asks for a copy of the user's data. */
    suspend fun requestAccess(userId: String?, body: AccessBody)

    /** Asks for the deletion of the user's data. */
    suspend fun requestDelete(userId: String?, body: AccessBody)
}
