package io.moj.mobile.android.motion.ui.shared

/**
 * Call form of [BitmapBuilder.cacheSuffix].
 */
fun getCacheSuffix(bitmapBuilder: BitmapBuilder): String = bitmapBuilder.cacheSuffix
