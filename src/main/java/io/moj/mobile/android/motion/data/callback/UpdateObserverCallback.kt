/*
 * Reports an observer update to a fragment that implements Listener. A success carries no data,
 * while both ordinary and server error responses go to onUpdateObserverError.
 */
package io.moj.mobile.android.motion.data.callback

import io.moj.java.sdk.model.push.Observer
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.core.BaseFragment
import retrofit2.Call
import retrofit2.Response

class UpdateObserverCallback<T : BaseFragment>(private val listener: T,
                                               requestCode: Int,
                                               isUserTriggered: Boolean,
                                               timeoutEvent: Event = Event.TIMEOUT)
    : BaseCallback<Observer>(listener, requestCode, isUserTriggered, timeoutEvent) where T : UpdateObserverCallback.Listener {

    override fun onResponseSuccess(call: Call<Observer>, response: Response<Observer>) {
        listener.onUpdateObserverSuccess()
    }

    override fun onResponseError(call: Call<Observer>, response: Response<Observer>) {
        listener.onUpdateObserverError(call, response)
    }

    /**
     * Overridden without calling super, so server errors reach the same listener method as other
     * errors.
     */
    override fun onResponseServerError(call: Call<Observer>, response: Response<Observer>) {
        listener.onUpdateObserverError(call, response)
    }

    interface Listener {
        fun onUpdateObserverSuccess()
        /**
         * response is nullable here, though both callers in this class pass a non-null response.
         */
        fun onUpdateObserverError(call: Call<Observer>, response: Response<Observer>?)
    }
}
