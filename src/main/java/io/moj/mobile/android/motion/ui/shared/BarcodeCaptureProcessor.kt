package io.moj.mobile.android.motion.ui.shared

/**
 * Receives each code read by the camera (a barcode's value or a number found in text).
 */
interface BarcodeCaptureProcessor {
    fun processBarcode(barcode: String)
}
