/*
 * Context shorthands for boolean resources and the application.
 */
package io.moj.mobile.android.motion.util.extension

import android.content.Context
import androidx.annotation.BoolRes
import io.moj.mobile.android.motion.App

fun Context.getBoolean(@BoolRes id: Int): Boolean = resources.getBoolean(id)

/**
 * Function form of the app property.
 */
fun Context.getApp(): App = app
