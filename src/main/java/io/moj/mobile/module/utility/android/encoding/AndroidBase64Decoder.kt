package io.moj.mobile.module.utility.android.encoding

import android.util.Base64
import io.moj.java.sdk.model.interfaces.Base64Decoder

/**
 * Decodes standard Base64 with the platform's decoder, for the SDK clients reading the payload of
 * access tokens. Invalid input throws IllegalArgumentException.
 */
class AndroidBase64Decoder : Base64Decoder {

    override fun decode(base64: String): ByteArray = Base64.decode(base64, Base64.DEFAULT)
}
