/*
 * Shows the first delete-account screen: a warning with the app's name in it and a delete button.
 * Pressing the button does not delete anything. It calls onConfirmDeleteAccountSelected on the
 * hosting settings activity, which handles the next step.
 */
package io.moj.mobile.android.motion.ui.settings.deleteAccount

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.settings.SettingsFragment

class DeleteAccountPromptFragment : SettingsFragment(), View.OnClickListener {

    companion object {

        @Suppress("KDocUnresolvedReference")
        /**
         * Use this factory method to create a new instance of this fragment.
         *
         * @return A new instance of DeleteAccountPromptFragment.
         */
        fun newInstance(): DeleteAccountPromptFragment {
            // The arguments bundle is empty and this fragment reads no arguments.
            val args = Bundle()
            val fragment = DeleteAccountPromptFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getTitleResId(): Int {
        return R.string.settings_account_delete_screen_title
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_settings_account_delete_prompt, container, false)

        val mojioWarningText: TextView = view.findViewById(R.id.txt_description)
        val btnDelete: Button = view.findViewById(R.id.btn_delete)

        // The app name is passed as the format argument of the warning string resource.
        mojioWarningText.text = getString(R.string.settings_account_delete_prompt_api, getString(R.string.app_name))

        // The layout's button is made visible and given its delete label in code.
        btnDelete.visibility = View.VISIBLE
        btnDelete.setText(R.string.settings_account_delete_button_delete)
        btnDelete.setOnClickListener(this)

        return view
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The click only reports the confirmation to the settings activity, which owns the
            // rest of the flow.
            R.id.btn_delete -> settingsActivity.onConfirmDeleteAccountSelected()
        }
    }
}
