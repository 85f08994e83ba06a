/*
 * Binds a vehicle device's Wi-Fi hotspot settings screen to a Mojio. The constructor looks up each
 * row under root, sets fixed titles and decides which optional rows are shown. It also registers
 * this object as the click and checked-change handler. setMojio then fills the rows from the
 * device's Wi-Fi radio, mirrors its enabled state onto the master switch and the SSID and password
 * rows, and stores the Mojio for later events. User actions go out through
 * OnSettingsChangedListener, except the show-password switch, which is handled here, and the link
 * rows, which open URLs directly; until setMojio runs, callbacks receive a null Mojio.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.overview.wifi

import android.graphics.Color
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.ViewCompat
import io.moj.java.sdk.model.Mojio
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.shared.BottomViewPresenter
import io.moj.mobile.android.motion.util.UrlUtils
import io.moj.mobile.android.motion.util.extension.getApp
import io.moj.mobile.android.motion.util.extension.getBoolean
import io.moj.mobile.module.utility.android.mojio.MojioUtils
import io.moj.motion.base.helper.FlavourManager
import io.moj.motion.base.helper.showWiFiAccountSettingsUrl
import io.moj.motion.base.helper.showWiFiAdditionalFeatures
import io.moj.motion.base.helper.showWifiDataConsumptionExplanation
import org.koin.android.ext.android.get

class SettingsWifiPresenter(
    private val root: View,
    private val listener: OnSettingsChangedListener) :
    CompoundButton.OnCheckedChangeListener,
    View.OnClickListener {

    private val masterSwitchTextView: TextView
    private val masterSwitch: SwitchCompat
    private val contentView: View
    private val ssidContainer: View
    private val ssidTitleTextView: TextView
    private val ssidTextView: TextView
    private val passwordContainer: View
    private val passwordTitleTextView: TextView
    private val passwordTextView: TextView
    private val passwordShowContainer: View
    private val passwordChangeTextView: TextView
    private val passwordSwitch: SwitchCompat
    private val bottomViewPresenter: BottomViewPresenter
    /**
     * Last Mojio passed to setMojio. It is null until the first call and is forwarded unchanged to
     * every listener callback that takes a Mojio.
     */
    private var mojio: Mojio? = null

    init {
        val masterSwitchContainer = root.findViewById<View>(R.id.container_master_switch)
        masterSwitchTextView = masterSwitchContainer.findViewById(R.id.txt_title)
        masterSwitch = masterSwitchContainer.findViewById(R.id.switch_value)
        // Both switches share the id switch_value, so onCheckedChanged uses this tag, not the id,
        // to tell them apart.
        masterSwitch.tag = TAG_MASTER_SWITCH
        masterSwitch.setOnCheckedChangeListener(this)

        contentView = root.findViewById(R.id.container_content)
        contentView.findViewById<TextView>(R.id.txt_title).setText(R.string.settings_wifi_header_hotspot)

        ssidContainer = root.findViewById(R.id.container_ssid)
        ssidContainer.setOnClickListener(this)
        ssidTitleTextView = ssidContainer.findViewById(R.id.txt_title)
        ssidTitleTextView.setText(R.string.settings_wifi_ssid)
        ssidTextView = ssidContainer.findViewById(R.id.txt_subtitle)

        passwordContainer = root.findViewById(R.id.container_password)
        passwordContainer.setOnClickListener(this)
        passwordTitleTextView = passwordContainer.findViewById(R.id.txt_title)
        passwordTitleTextView.setText(R.string.settings_wifi_password)
        passwordTextView = passwordContainer.findViewById(R.id.txt_subtitle)

        passwordShowContainer = root.findViewById(R.id.container_show_password_switch)
        passwordShowContainer.setBackgroundColor(Color.TRANSPARENT)
        passwordChangeTextView = passwordShowContainer.findViewById(R.id.txt_title)
        passwordChangeTextView.setText(R.string.settings_wifi_password_show_password)
        passwordSwitch = passwordShowContainer.findViewById(R.id.switch_value)
        passwordSwitch.tag = TAG_PASSWORD_SWITCH
        passwordSwitch.setOnCheckedChangeListener(this)

        val dataUsageTextView: View = root.findViewById(R.id.txt_data_usage)
        // A boolean resource decides whether the data-usage row is shown. Its click listener only
        // has an effect while the row is visible.
        dataUsageTextView.visibility = if (root.context.resources.getBoolean(R.bool.wifi_show_data_usage)) View.VISIBLE else View.GONE
        dataUsageTextView.setOnClickListener(this)
        val dataVolumeConsumptionTextView = root.findViewById<TextView>(R.id.data_volume_consumption)
        dataVolumeConsumptionTextView.text = root.context.getString(R.string.settings_wifi_data_consumption, root.context.getString(R.string.app_name))
        dataVolumeConsumptionTextView.visibility = if (root.context != null && showWifiDataConsumptionExplanation(root.context)) View.VISIBLE else View.GONE

        val roamingLinkContainer = root.findViewById<View>(R.id.container_roaming_link)
        roamingLinkContainer.visibility = if (root.context.getBoolean(R.bool.wifi_show_roaming)) View.VISIBLE else View.GONE

        // Adds a bottom bar whose right button opens the roaming URL in the context of the root
        // view.
        bottomViewPresenter = BottomViewPresenter.Builder(root)
            .withRightButton(R.string.settings_wifi_activate_roaming_link_text,
                false, object : BottomViewPresenter.OnRightButtonClickListener {
                override fun onRightButtonClicked() {
                    UrlUtils.launch(this@SettingsWifiPresenter.root.context, R.string.wifi_roaming_url)
                }
            }).build()

        val accountDetailsContainer = root.findViewById<View>(R.id.container_mobilehotspot_account_details)

        if (showWiFiAccountSettingsUrl(root.context)) {
            accountDetailsContainer.visibility = View.VISIBLE
            val url = accountDetailsContainer.findViewById<TextView>(R.id.txt_subtitle)
            url.setOnClickListener(this)
            // The tag holds the URL string that onClick passes to UrlUtils.launch. The same string
            // is shown as the link text.
            url.tag = root.context.getString(R.string.wifi_show_account_settings)
            url.setText(R.string.wifi_show_account_settings)
            val title = accountDetailsContainer.findViewById<TextView>(R.id.txt_title)
            title.setText(R.string.settings_wifi_hotspot_carrier_site)
        } else {
            accountDetailsContainer.visibility = View.GONE
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Ignores changes on views that are not yet laid out, such as state restored during
        // inflation. It also ignores any view other than the two switch_value switches.
        if (!ViewCompat.isLaidOut(buttonView) || buttonView.id != R.id.switch_value) {
            return
        }

        val tag = buttonView.tag

        if (TAG_MASTER_SWITCH == tag) {
            listener.onMasterSwitchChanged(mojio, isChecked)
        } else if (TAG_PASSWORD_SWITCH == tag) {
            // Switches to whichever of the two input types is not current, so each toggle
            // alternates masking. setMojio later sets the type again from
            // passwordSwitch.isChecked.
            passwordTextView.inputType = if (passwordTextView.inputType == INPUT_TYPE_PASSWORD) INPUT_TYPE_PASSWORD_EMPTY else INPUT_TYPE_PASSWORD

        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.container_ssid -> {
                listener.onSSIDClicked(mojio)
            }
            R.id.container_password -> {
                listener.onPasswordClicked(mojio)
            }
            R.id.txt_data_usage -> {
                listener.onDataUsageClicked()
            }
            // The account-settings and additional-features links share this id and are told apart
            // only by the URL in their tag. A view reaching here without a String tag would throw
            // on the cast.
            R.id.txt_subtitle -> {
                UrlUtils.launch(v.context, v.tag as String)
            }
        }
    }

    /**
     * Can be called repeatedly; each call rereads the enabled state and radio details and
     * re-evaluates the additional-features row. If wifiRadio is null, the SSID, password and info
     * texts keep whatever they showed before.
     */
    fun setMojio(mojio: Mojio) {
        this.mojio = mojio
        val wifiEnabled = MojioUtils.isWifiEnabled(mojio)

        setMasterSwitch(wifiEnabled)
        // Greys out the SSID and password rows when Wi-Fi is off. Disabled containers do not
        // deliver clicks to onClick, so the SSID and password callbacks only fire while Wi-Fi is
        // on.
        ssidTextView.apply { isEnabled = wifiEnabled }
        passwordTitleTextView.apply { isEnabled = wifiEnabled }
        passwordShowContainer.apply { isEnabled = wifiEnabled }
        ssidContainer.apply { isEnabled = wifiEnabled }
        ssidTitleTextView.apply { isEnabled = wifiEnabled }
        passwordContainer.apply { isEnabled = wifiEnabled }
        passwordChangeTextView.apply { isEnabled = wifiEnabled }


        mojio.wifiRadio?.let {
            ssidTextView.text = it.ssid ?: ""
            // Stays masked unless the show-password switch is on, so loading a new Mojio does not
            // undo the user's reveal choice.
            passwordTextView.inputType = if (!passwordSwitch.isChecked) INPUT_TYPE_PASSWORD else INPUT_TYPE_PASSWORD_EMPTY
            passwordTextView.text = it.password ?: ""
            // A missing SSID is formatted into both info strings as an empty string rather than
            // null.
            contentView.findViewById<TextView>(R.id.txt_ssid_info).text = root.context.getString(R.string.settings_wifi_ssid_info, (it.ssid ?: ""))
            contentView.findViewById<TextView>(R.id.txt_description).text = root.context.getString(R.string.settings_wifi_info, root.context.getString(R.string.app_name), (it.ssid ?: ""))
        }

        val additionalFeaturesContainer = root.findViewById<View>(R.id.container_mobile_hotspot_additional_features)
        // Visibility depends on the device and on the brand manager, which is taken from the
        // FlavourManager resolved through Koin on the app object.
        val showAdditionalFeatures = showWiFiAdditionalFeatures(root.context, mojio,
            root.context.getApp().get<FlavourManager>().mojioBrandManager)

        if (showAdditionalFeatures) {
            val url = additionalFeaturesContainer.findViewById<TextView>(R.id.txt_subtitle)
            url.setOnClickListener(this)
            url.tag = root.context.getString(R.string.wifi_show_additional_features)
            url.setText(R.string.wifi_show_additional_features)

            additionalFeaturesContainer.visibility = View.VISIBLE


            val title = additionalFeaturesContainer.findViewById<TextView>(R.id.txt_title)
            title.setText(R.string.settings_wifi_hotspot_features)


            UrlUtils.checkUrlReachable(root.context.getString(R.string.wifi_show_additional_features), url)
        } else {
            additionalFeaturesContainer.visibility = View.GONE
        }
    }

    /**
     * Updates the switch and its on/off label without notifying the listener. The handler is
     * detached around the assignment and reattached afterwards, so only user toggles reach
     * onMasterSwitchChanged. For example, enabled=false shows the off string and the matching
     * accessibility text.
     */
    private fun setMasterSwitch(enabled: Boolean) {
        masterSwitch.setOnCheckedChangeListener(null) // To avoid performing switch checked changed

        masterSwitch.isChecked = enabled
        // Show the new state right away without animating
        masterSwitch.jumpDrawablesToCurrentState()
        val wifiState = root.context.getString(if (enabled) R.string.on else R.string.off)
        masterSwitchTextView.text = wifiState
        masterSwitchTextView.contentDescription = root.context.getString(R.string.accessibility_hotspot_state, wifiState)

        masterSwitch.setOnCheckedChangeListener(this)

        // Copies the label's description onto the switch, so screen readers announce the hotspot
        // state on the switch itself.
        masterSwitch.contentDescription = masterSwitchTextView.contentDescription
    }

    /**
     * Implemented by the host screen. Each Mojio argument is whatever setMojio last stored, or
     * null before the first call.
     */
    interface OnSettingsChangedListener {
        fun onMasterSwitchChanged(mojio: Mojio?, enabled: Boolean)

        fun onSSIDClicked(mojio: Mojio?)
        fun onPasswordClicked(mojio: Mojio?)
        fun onDataUsageClicked()
    }

    companion object {
        private const val TAG_MASTER_SWITCH = "master"
        private const val TAG_PASSWORD_SWITCH = "password"
        /**
         * The show-password toggle alternates passwordTextView between these two input types.
         * setMojio picks INPUT_TYPE_PASSWORD while the switch is off.
         */
        private const val INPUT_TYPE_PASSWORD_EMPTY = 1
        private const val INPUT_TYPE_PASSWORD = 129
    }

}
