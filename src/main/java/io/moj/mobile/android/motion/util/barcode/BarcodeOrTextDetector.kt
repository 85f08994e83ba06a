package io.moj.mobile.android.motion.util.barcode

import android.content.Context
import android.util.SparseArray
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.google.android.gms.vision.text.TextRecognizer

/**
 * Reads each camera frame both for barcodes and for printed text, so a code can be captured
 * whichever way it is shown on the device's label. The detections are the barcodes' values and
 * the text's lines.
 */
class BarcodeOrTextDetector(context: Context) : Detector<String>() {

    private val barcodeDetector = BarcodeDetector.Builder(context).build()
    private val textRecognizer = TextRecognizer.Builder(context).build()

    override fun detect(frame: Frame): SparseArray<String> {
        val results = SparseArray<String>()
        var key = 0

        val barcodes = barcodeDetector.detect(frame)
        for (i in 0 until barcodes.size()) {
            barcodes.valueAt(i).rawValue?.let { results.put(key++, it) }
        }

        val blocks = textRecognizer.detect(frame)
        for (i in 0 until blocks.size()) {
            blocks.valueAt(i).components.forEach { line ->
                line.value?.let { results.put(key++, it) }
            }
        }
        return results
    }

    override fun isOperational(): Boolean = barcodeDetector.isOperational && textRecognizer.isOperational

    override fun release() {
        barcodeDetector.release()
        textRecognizer.release()
        super.release()
    }
}
