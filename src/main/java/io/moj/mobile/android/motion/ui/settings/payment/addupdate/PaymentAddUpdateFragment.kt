/*
 * Base for fragments shown in PaymentAddUpdateActivity. On each resume it pushes its title to the
 * host toolbar, and it defines onSave, which the host's save action calls.
 */
package io.moj.mobile.android.motion.ui.settings.payment.addupdate

import io.moj.motion.base.core.BaseFragment

abstract class PaymentAddUpdateFragment : BaseFragment() {

    val paymentAddUpdateActivity: PaymentAddUpdateActivity?
        get() {
            // Null when the fragment is detached or hosted by any other activity, so callers use
            // safe calls.
            return (activity as? PaymentAddUpdateActivity)
        }

    override fun onResume() {
        super.onResume()

        paymentAddUpdateActivity?.setScreenTitle(getScreenTitle())
    }

    abstract fun getScreenTitle(): String

    internal abstract fun onSave()
}
