package io.moj.mobile.android.motion.util.extension

import android.content.Context
import io.moj.mobile.android.motion.App

/** The running application, reached from any context of the app. */
val Context.app: App
    get() = applicationContext as App
