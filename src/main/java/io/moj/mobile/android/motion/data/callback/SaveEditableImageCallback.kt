/*
 * Routes image save results to a fragment that implements Listener. isEditMode goes along with
 * every outcome, so one listener can tell which mode a save was started in.
 */
package io.moj.mobile.android.motion.data.callback

import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.core.model.values.Image
import retrofit2.Call
import retrofit2.Response
import java.io.IOException

class SaveEditableImageCallback<T : BaseFragment>(val isEditMode: Boolean,
                                                  private val listener: T,
                                                  requestCode: Int,
                                                  isUserTriggered: Boolean) : BaseCallback<Image> (
        listener, requestCode, isUserTriggered) where T : SaveEditableImageCallback.Listener {

    override fun onResponseSuccess(call: Call<Image>, response: Response<Image>?) {
        listener.onApiSaveImageSuccess(isEditMode, response?.body())
    }

    override fun onResponseError(call: Call<Image>, response: Response<Image>) {
        listener.onApiSaveImageError(isEditMode, call, response)
    }

    /**
     * Runs the base failure handling first. Only an IOException is then reported to the listener,
     * as an error with a null response; other throwables reach only the base handler.
     */
    override fun onCallbackFailure(call: Call<Image>, t: Throwable) {
        super.onCallbackFailure(call, t)

        if (t is IOException) listener.onApiSaveImageError(isEditMode, call, null)
    }

    interface Listener {
        fun onApiSaveImageSuccess(isEditMode: Boolean, image: Image?)
        /**
         * response is nullable because the IOException path has no HTTP response to pass.
         */
        fun onApiSaveImageError(isEditMode: Boolean, call: Call<Image>, response: Response<Image>?)
    }
}
