package io.moj.mobile.android.motion.service.allstate

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.AllstateGetActiveRequestListDataPersistingCallback
import io.moj.mobile.android.motion.util.extension.app
import io.moj.motion.base.core.model.AllstateActiveRequestResponse
import java.util.concurrent.TimeUnit
import org.koin.android.ext.android.getKoin

/**
 * While an open roadside request is followed, re-reads the user's open requests every
 * [periodSec] seconds and stores them, so the screens loading them from the store follow its
 * status. Starts at once; [cancel] stops it.
 */
class AllstateRequestPoller(
    allstateRequestId: String,
    private val periodSec: Long,
    context: Context
) {

    var allstateRequestId: String = allstateRequestId
        private set

    private val appContext = context.applicationContext
    private val handler = Handler(Looper.getMainLooper())
    private var cancelled = false

    private val poll = object : Runnable {
        override fun run() {
            if (cancelled) return
            appContext.app.getKoin().get<MojioClient>().servicesApi
                ?.getActiveServices()
                ?.enqueue(
                    AllstateGetActiveRequestListDataPersistingCallback(appContext)
                        .withDelete(AllstateActiveRequestResponse::class.java)
                )
            handler.postDelayed(this, TimeUnit.SECONDS.toMillis(periodSec))
        }
    }

    init {
        handler.post(poll)
    }

    fun updateServiceRequestId(allstateRequestId: String) {
        this.allstateRequestId = allstateRequestId
    }

    fun cancel() {
        cancelled = true
        handler.removeCallbacks(poll)
    }
}
