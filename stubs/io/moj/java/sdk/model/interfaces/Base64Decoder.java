// Stand-in for the SDK's model.interfaces.Base64Decoder (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.interfaces;

/**
 * Decodes standard Base64 (RFC 4648 alphabet, with padding) into bytes. MojioClient uses it to
 * read the payload of a JWT access token (tenant and expiry).
 */
public interface Base64Decoder {

    /**
     * @throws IllegalArgumentException if the text is not valid Base64
     */
    byte[] decode(String base64);
}
