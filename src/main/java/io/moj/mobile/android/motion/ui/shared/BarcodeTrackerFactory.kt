/*
 * Gives each newly seen barcode with a non-null raw value to processBarcode on a weakly held
 * processor, so the factory does not keep the processor alive. It never creates a tracker and
 * always returns null.
 */
package io.moj.mobile.android.motion.ui.shared

import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.barcode.Barcode

import java.lang.ref.WeakReference

class BarcodeTrackerFactory(barcodeCaptureFragment: BarcodeCaptureProcessor) : MultiProcessor.Factory<Barcode> {

    private val ref: WeakReference<BarcodeCaptureProcessor> = WeakReference(barcodeCaptureFragment)

    override fun create(barcode: Barcode): Tracker<Barcode>? {
        ref.get()?.apply {
            if (barcode.rawValue != null) {
                this.processBarcode(barcode.rawValue)
            }
        }
        return null
    }
}
