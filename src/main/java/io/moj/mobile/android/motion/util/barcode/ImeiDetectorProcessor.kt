package io.moj.mobile.android.motion.util.barcode

import io.moj.mobile.android.motion.ui.shared.BarcodeCaptureProcessor

/**
 * Passes on the device IMEIs read by the camera: runs of 15 digits, possibly after the "I" some
 * labels print before them.
 */
class ImeiDetectorProcessor(processor: BarcodeCaptureProcessor) :
    CodeDetectorProcessor(processor, Regex("I?\\d{15}"))
