package io.moj.mobile.android.motion.ui.settings.payment.list

import io.moj.motion.base.core.BaseFragment

/**
 * Base of the screens hosted in [PaymentActivity]; their title is put on the toolbar on every
 * resume.
 */
abstract class PaymentFragment : BaseFragment() {

    /**
     * Only valid while the fragment is attached to a [PaymentActivity].
     */
    val paymentActivity: PaymentActivity
        get() = requireActivity() as PaymentActivity

    override fun onResume() {
        super.onResume()
        paymentActivity.setScreenTitle(getScreenTitle())
    }

    abstract fun getScreenTitle(): String
}
