package io.moj.mobile.module.utility.android.image

import android.graphics.Bitmap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory

/** Decodes this Base64 encoded image; see [decodeBase64Image]. */
fun String?.decodeBase64Image(): Bitmap? = decodeBase64Image(this)

/** The bitmap as a map marker icon. */
fun Bitmap.toBitmapDescriptor(): BitmapDescriptor = BitmapDescriptorFactory.fromBitmap(this)
