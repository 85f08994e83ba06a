package io.moj.mobile.module.utility.android.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

/**
 * Decodes a Base64 encoded image (a "data:image/...;base64," prefix is skipped). Null when the
 * input is empty or is not an image.
 */
fun decodeBase64Image(input: String?): Bitmap? {
    if (input.isNullOrEmpty()) {
        return null
    }
    val data = input.substringAfter("base64,")
    return try {
        val bytes = Base64.decode(data, Base64.DEFAULT)
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    } catch (e: IllegalArgumentException) {
        null
    }
}
