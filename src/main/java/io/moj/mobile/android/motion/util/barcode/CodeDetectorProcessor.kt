package io.moj.mobile.android.motion.util.barcode

import com.google.android.gms.vision.Detector
import io.moj.mobile.android.motion.ui.shared.BarcodeCaptureProcessor
import java.lang.ref.WeakReference

/**
 * Finds codes of one shape ([codePattern]) in the detected barcodes and text lines and hands each
 * to the processor (held weakly). Separators a label may print inside a code are ignored.
 */
abstract class CodeDetectorProcessor(
    processor: BarcodeCaptureProcessor,
    private val codePattern: Regex
) : Detector.Processor<String> {

    private val processorRef = WeakReference(processor)

    override fun receiveDetections(detections: Detector.Detections<String>) {
        val processor = processorRef.get() ?: return
        val items = detections.detectedItems
        for (i in 0 until items.size()) {
            val value = items.valueAt(i) ?: continue
            codePattern.findAll(value.replace(SEPARATORS, "").uppercase()).forEach {
                processor.processBarcode(it.value)
            }
        }
    }

    override fun release() {
    }

    companion object {
        private val SEPARATORS = Regex("[\\s-]")
    }
}
