/*
 * Joins type and the size enum's name, with no separator, into a cache suffix.
 */
@file:JvmName("BitmapBuilderKt")

package io.moj.mobile.android.motion.ui.shared

val BitmapBuilder.cacheSuffix: String get() =
    "${type}${size.name}"
