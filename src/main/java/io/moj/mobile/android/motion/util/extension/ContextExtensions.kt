package io.moj.mobile.android.motion.util.extension

import android.content.Context
import androidx.annotation.BoolRes

fun Context.getBoolean(@BoolRes id: Int): Boolean = resources.getBoolean(id)
