/*
 * Fragment helpers that start or stop update-service polling through the app's update service
 * manager, and that read the context only while the fragment is attached.
 */
package io.moj.mobile.android.motion.util.extension

import android.content.Context
import androidx.fragment.app.Fragment
import io.moj.mobile.android.motion.R

fun Fragment.unsubscribeFromUpdateService() {
    // Both requireContext and activity!! throw if the fragment is detached; a null manager turns
    // the call into a no-op.
    requireContext().app.updateServiceManager?.detachAll(activity!!)
}

fun Fragment.subscribeToUpdateService() {
    requireContext().app.updateServiceManager?.attachVehicleListener(
        activity!!, resources.getInteger(R.integer.update_service_polling_period_ms), true
    )
    requireContext().app.updateServiceManager?.attachMojioListener(
        activity!!, resources.getInteger(R.integer.update_service_polling_period_ms), true
    )
}

val Fragment.contextSafely: Context?
    get() {
        // Returns null instead of throwing when the fragment is not added.
        if (isAdded) {
            return context
        }
        return null
    }
