/*
 * Lets the user pick a backend environment and, in debug mode, edit each service URL stored in
 * preferences. The list holds the MojioEnvironment values, with the last one shown only while
 * SHOW_DEBUG_INFO is on. Tapping the same row ten times in a row toggles debug mode, changing both
 * the list and the URL fields. Pressing Set saves the edited URLs, applies the chosen environment
 * and restarts from the splash screen with a cleared back stack.
 */
package io.moj.mobile.android.motion.ui.login

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import io.moj.java.sdk.MojioEnvironment
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.featureNavigation.SplashActivityFeatureNavigator
import io.moj.mobile.android.motion.ui.shared.BaseDialogFragment
import io.moj.mobile.module.utility.android.extension.enableTopScrollIndicators
import io.moj.mobile.module.utility.android.extension.visible
import io.moj.mobile.module.utility.android.os.IntentUtils
import io.moj.motion.base.environment.BrandedMojioEnvironment
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.imagesApiUrl
import io.moj.motion.base.util.servicelinkApiUrl
import io.moj.motion.base.util.servicesApiUrl
import io.moj.motion.base.util.xMojioApiUrl

class EnvironmentSwitchDialogFragment : BaseDialogFragment(), AdapterView.OnItemClickListener,
                                        DialogInterface.OnClickListener {

    private var adapter: EnvironmentPickerAdapter? = null
    private var selectedIndex: Int = 0
    /**
     * Counts consecutive taps on the same row; reset on a row change and after each toggle.
     */
    private var numberOfTaps: Int = 0
    private var containerCustomUrl: View? = null
    /**
     * Filled by initializeCustomFields, which onCreateDialog calls before anything else reads the
     * map.
     */
    private lateinit var editTextPreferenceMap: HashMap<EditText, Preference>

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.fragment_environment_selector, null, false)
        initializeCustomFields(view)

        var environmentList = MojioEnvironment.values().toList()

        containerCustomUrl = view.findViewById(R.id.container_custom_url)

        when (Preference.SHOW_DEBUG_INFO.getBooleanValue(requireContext(), false)) {
            true -> containerCustomUrl?.visible(true)
            // With debug info off, the last environment is left out of the list.
            false -> environmentList = environmentList.dropLast(1)
        }

        // Falls back to index 0 when no stored environment name matches any value.
        selectedIndex = MojioEnvironment.values().firstOrNull { environment ->
            Preference.ENVIRONMENT.getValue(requireContext()) == environment.name
        }?.ordinal ?: 0

        adapter = EnvironmentPickerAdapter(requireContext()).apply {
            setEnvironmentList(environmentList)
            setEnvironment(selectedIndex)
        }

        view.findViewById<ListView>(R.id.list).also {
            it.enableTopScrollIndicators()
            it.adapter = adapter
            it.onItemClickListener = this
        }

        val builder = AlertDialog.Builder(requireContext())
            .setView(view)
            .setPositiveButton(R.string.set, this)
            .setNegativeButton(R.string.cancel, this)
            .setCancelable(false)

        // The fragment flag is set as well as the builder flag, so only the Set and Cancel buttons
        // close the dialog.
        isCancelable = false
        return builder.create()
    }

    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        adapter?.setEnvironment(position)
        // For example, nine taps on row 2 followed by a tap on row 3 resets the count, which the
        // increment then brings to 1.
        if (selectedIndex != position) {
            numberOfTaps = 0
        }

        // 10 Taps will enable/disable the debug info
        selectedIndex = position
        // The count is incremented before the check, so the tenth consecutive tap (10 > 9) toggles
        // debug mode.
        if (++numberOfTaps > 9) {
            context?.let {
                val isDebugInfoEnabled = Preference.SHOW_DEBUG_INFO.getBooleanValue(it, false)
                Preference.SHOW_DEBUG_INFO.setValue(it, !isDebugInfoEnabled)
                containerCustomUrl?.visible(!isDebugInfoEnabled)

                // isDebugInfoEnabled holds the value before the toggle, so true here means debug
                // mode is being switched off.
                if (isDebugInfoEnabled) {
                    adapter!!.setEnvironmentList(MojioEnvironment.values().toList().dropLast(1))
                    // If the last environment was selected, for example index 3 of 4 values, the
                    // selection moves back to 0, since that row is now gone.
                    if (selectedIndex >= MojioEnvironment.values().size - 1) {
                        selectedIndex = 0
                        adapter!!.setEnvironment(selectedIndex)
                    }
                } else {
                    adapter!!.setEnvironmentList(MojioEnvironment.values().toList())
                    // Switching debug mode on overwrites every URL preference and field with the
                    // selected environment's defaults, discarding earlier edits.
                    resetUrls(BrandedMojioEnvironment(requireContext(), MojioEnvironment.values()[selectedIndex]))
                }
                // Clears the preferences keyed under the HIDE_SELECTED_DEBUG_INFO prefix on every
                // toggle, in both directions.
                Preference.clearListWithPrefix(it, Preference.HIDE_SELECTED_DEBUG_INFO.key)
                numberOfTaps = 0
            }
        }
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Only the positive button is handled here; Cancel changes nothing.
        when(which) {
            DialogInterface.BUTTON_POSITIVE -> {
                // The field values are saved even when the fields are hidden, but they were
                // pre-filled from preferences, so unedited fields write back the same values.
                writeFromEditTextToPreference()
                app.setEnvironment(BrandedMojioEnvironment(requireContext(), MojioEnvironment.values()[selectedIndex]))
                // If the navigator returns no intent, no new activity is started.
                SplashActivityFeatureNavigator(requireContext()).newIntent()?.let {
                    startActivity(IntentUtils.addClearBackstackFlags(it))
                }
            }
        }
    }

    /**
     * Writes the environment's URLs into all nine URL preferences, then refreshes the fields so
     * they show the new values.
     */
    private fun resetUrls(env: BrandedMojioEnvironment) {
        context?.let {
            Preference.ENVIRONMENT_URL_IDENTITY.setValue(it, env.accountsUrl)
            Preference.ENVIRONMENT_URL_V1_API.setValue(it, env.getApiUrl(1))
            Preference.ENVIRONMENT_URL_LEGACY_API.setValue(it, env.apiUrl)
            Preference.ENVIRONMENT_URL_SF_API.setValue(it, env.xMojioApiUrl(it))
            Preference.ENVIRONMENT_URL_PUSH.setValue(it, env.pushUrl)
            Preference.ENVIRONMENT_URL_SERVICE.setValue(it, env.servicesApiUrl(it))
            Preference.ENVIRONMENT_URL_SERVICELINK.setValue(it, env.servicelinkApiUrl(it))
            Preference.ENVIRONMENT_URL_WEBSOCKET.setValue(it, env.wsUrl)
            Preference.ENVIRONMENT_URL_IMAGE.setValue(it, env.imagesApiUrl(it))
        }
        writeFromPreferenceToEditText()
    }

    private fun writeFromEditTextToPreference() {
        // Each field's text is stored under its paired preference; nothing is written while the
        // fragment has no context.
        editTextPreferenceMap.forEach { (first, second) ->
            context?.let {
                second.setValue(it, first.text.toString())
            }
        }
    }

    private fun writeFromPreferenceToEditText() {
        editTextPreferenceMap.forEach { (first, second) ->
            context?.let {
                first.setText(second.getValue(it))
            }
        }
    }

    /**
     * Pairs each of the nine URL fields with its preference and fills them right away from the
     * stored values.
     */
    private fun initializeCustomFields(root: View) {
        editTextPreferenceMap = hashMapOf(
            Pair(root.findViewById(R.id.txt_environment_url_identity), Preference.ENVIRONMENT_URL_IDENTITY),
            Pair(root.findViewById(R.id.txt_environment_url_v1_api), Preference.ENVIRONMENT_URL_V1_API),
            Pair(root.findViewById(R.id.txt_environment_url_legacy_api), Preference.ENVIRONMENT_URL_LEGACY_API),
            Pair(root.findViewById(R.id.txt_environment_url_sf_api), Preference.ENVIRONMENT_URL_SF_API),
            Pair(root.findViewById(R.id.txt_environment_url_push), Preference.ENVIRONMENT_URL_PUSH),
            Pair(root.findViewById(R.id.txt_environment_url_service), Preference.ENVIRONMENT_URL_SERVICE),
            Pair(root.findViewById(R.id.txt_environment_url_servicelink), Preference.ENVIRONMENT_URL_SERVICELINK),
            Pair(root.findViewById(R.id.txt_environment_url_websocket), Preference.ENVIRONMENT_URL_WEBSOCKET),
            Pair(root.findViewById(R.id.txt_environment_url_image), Preference.ENVIRONMENT_URL_IMAGE)
        )
        writeFromPreferenceToEditText()
    }

    companion object {
        val TAG: String = EnvironmentSwitchDialogFragment::class.java.simpleName

        fun newInstance(): EnvironmentSwitchDialogFragment {
            return EnvironmentSwitchDialogFragment()
        }
    }
}
