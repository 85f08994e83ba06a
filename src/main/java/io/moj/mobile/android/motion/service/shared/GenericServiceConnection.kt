/*
 * Holds the binder a bound service returns, so service yields its typed object only while
 * connected.
 */
package io.moj.mobile.android.motion.service.shared

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import io.moj.java.sdk.logging.Log

class GenericServiceConnection<T>(private val TAG: String) : ServiceConnection {
    private var binder: GenericBinder<T>? = null

    // Null until the service is bound
    val service: T?
        get() = binder?.service

    @Suppress("UNCHECKED_CAST")
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        Log.v(TAG, javaClass.simpleName + " connected to " + name.shortClassName)
        // A binder that is not a GenericBinder throws here; T is erased, so a wrong T fails only
        // where service is used.
        binder = service as GenericBinder<T>
    }

    override fun onServiceDisconnected(name: ComponentName) {
        Log.v(TAG, javaClass.simpleName + " disconnected from " + name.shortClassName)
        binder = null
    }
}
