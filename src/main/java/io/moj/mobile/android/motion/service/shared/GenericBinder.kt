package io.moj.mobile.android.motion.service.shared

import android.os.Binder

/**
 * A local binder that hands the bound service itself to the client, which reads it through
 * GenericServiceConnection.service.
 */
class GenericBinder<T>(val service: T) : Binder()
