/*
 * Adds a switch to the markdown page built by BaseMarkdownFragment and keeps it in step with
 * CcpaVM. The switch starts disabled. executeBindings observes doNotSell, sets the switch through
 * SwitchUtils with this fragment as its listener, and enables it. A user toggle goes through
 * onCheckedChanged to updateDoNotSellStatus, and the result comes back through the same LiveData.
 */
package io.moj.mobile.android.motion.ui.settings.about.ccpa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer
import io.moj.mobile.android.motion.R
import io.moj.mobile.module.utility.android.view.SwitchUtils

/**
 * The "do not sell my personal information" choice, under the page that explains it.
 */
class CCPADoNotSellFragment : BaseMarkdownFragment(), CompoundButton.OnCheckedChangeListener {

    private var doNotSellSwitch: SwitchCompat? = null

    override fun getScreenTitleResId() = R.string.privacy_center_ccpa_do_not_sell

    override fun getMdLink() = R.string.privacy_center_ccpa_do_not_sell_url

    override fun getLayoutRes() = R.layout.fragment_ccpa_do_not_sell

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)
        // Nullable because the root view may be null and the layout may lack the switch.
        doNotSellSwitch = root?.findViewById(R.id.switch_do_not_sell)
        // Enabled once the stored choice is known.
        doNotSellSwitch?.isEnabled = false
        return root
    }

    override fun executeBindings(viewModel: CcpaVM) {
        super.executeBindings(viewModel)
        // Observed with the fragment as lifecycle owner, so updates stop once it is destroyed.
        viewModel.doNotSell.observe(this, Observer { doNotSell ->
            doNotSellSwitch?.let {
                SwitchUtils.setState(it, doNotSell, this)
                it.isEnabled = true
            }
        })
        // Loading starts only after the observer is attached, so the loaded value reaches the
        // switch.
        viewModel.loadDoNotSellStatus()
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // When the update fails, CcpaVM re-posts the stored value, and the observer above flips
        // the switch back.
        viewModel.updateDoNotSellStatus(isChecked)
    }

    companion object {
        fun newInstance(): CCPADoNotSellFragment = CCPADoNotSellFragment()
    }
}
