/*
 * Forwards CCPA privacy calls for a user to V2Api and suspends on each request through await,
 * using an EmptyCallback whose tag and label name the status and operation. Only getCcpaStatus
 * returns the response, and the other three discard it. None of them catches exceptions, so
 * anything thrown by await reaches the caller.
 */
package io.moj.mobile.android.motion.data.repository.user

import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.data.callback.EmptyCallback
import io.moj.mobile.android.motion.util.extension.await
import io.moj.motion.base.core.model.AccessBody
import io.moj.motion.base.core.model.CcpaStatus
import io.moj.motion.base.core.model.SellBody
import io.moj.motion.data.api.V2Api

class CcpaDefaultRepository(
    private val app: App,
    private val v2Api: V2Api,
) : CcpaRepository {

    override suspend fun getCcpaStatus(userId: String?): CcpaStatus? {
        return v2Api.getCcpaStatus(userId).await(
            callback = EmptyCallback(app, "CcpaDNSStatus", "GetCcpaStatus")
        )
    }

    override suspend fun updateStatus(userId: String?, body: SellBody?) {
        v2Api.setSellStatus(userId, body).await(
            callback = EmptyCallback(app, "CcpaDNSStatus", "UpdateCcpaStatus")
        )
    }

    override suspend fun requestAccess(userId: String?, body: AccessBody) {
        v2Api.privacyRequest(userId, body).await(
            callback = EmptyCallback(
                app,
                "CcpaRequestAccessStatus",
                "AccessCcpaRequest"
            )
        )
    }

    /**
     * Calls the same privacyRequest endpoint with the same body type as requestAccess; the two
     * differ only in their callback tag and label.
     */
    override suspend fun requestDelete(userId: String?, body: AccessBody) {
        v2Api.privacyRequest(userId, body).await(
            callback = EmptyCallback(
                app,
                "CcpaRequestDeleteStatus",
                "DeleteCcpaRequest"
            )
        )
    }
}
