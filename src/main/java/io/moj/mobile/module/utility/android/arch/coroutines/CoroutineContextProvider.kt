package io.moj.mobile.module.utility.android.arch.coroutines

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * The dispatchers the app's coroutines run on: [main] for UI work, [io] for network and database
 * calls, [default] for CPU work.
 */
object CoroutineContextProvider {
    val main: CoroutineContext = Dispatchers.Main
    val io: CoroutineContext = Dispatchers.IO
    val default: CoroutineContext = Dispatchers.Default
}
