@file:JvmName("MojioUtilsKt")

package io.moj.mobile.module.utility.android.mojio

import io.moj.java.sdk.model.Mojio

/**
 * Same test as MojioUtils.hasWifi, so the two answers always agree.
 */
fun Mojio.isZte() = wifiRadio != null // If the Mojio has a wifi radio it is a ZTE
