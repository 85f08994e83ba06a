package io.moj.mobile.android.motion.util.barcode

import io.moj.mobile.android.motion.ui.shared.BarcodeCaptureProcessor

/**
 * Passes on the vehicle identification numbers read by the camera: 17 letters and digits,
 * without I, O and Q.
 */
class TextDetectorProcessor(processor: BarcodeCaptureProcessor) :
    CodeDetectorProcessor(processor, Regex("[A-HJ-NPR-Z0-9]{17}"))
