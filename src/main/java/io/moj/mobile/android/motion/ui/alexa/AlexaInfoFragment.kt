/*
 * Builds the Alexa skills info screen by inflating a fixed layout and filling its text views from
 * formatted string resources. The app name, or a combined company-plus-app name, is put into each
 * string. Only the setup-steps string is parsed as HTML.
 */
package io.moj.mobile.android.motion.ui.alexa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import io.moj.mobile.android.motion.R
import io.moj.mobile.module.utility.android.os.HtmlUtils
import io.moj.motion.base.core.BaseFragment

class AlexaInfoFragment: BaseFragment() {
    val fragmentLayout: Int
        get() = R.layout.fragment_alexa_info

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view =  inflater.inflate(fragmentLayout, container, false)
        val appName = resources.getString(R.string.app_name)
        view.findViewById<TextView>(R.id.dialog_title_text).text = resources.getString(R.string.alexa_skills_info_dialog_title, appName)
        // The combined name is the company name, a space, then the app name. It fills the setup
        // steps and the phrase to say, while the title texts use the app name alone.
        var moj = "${resources.getString(R.string.app_company_name)} $appName"
        // HtmlUtils.fromHtml turns the markup in the steps resource into styled text, whereas the
        // other views get plain strings.
        view.findViewById<TextView>(R.id.alexa_skills_app_steps_text_view).text = HtmlUtils.fromHtml(resources.getString(R.string.alexa_skills_info_app_setup_steps, moj))
        view.findViewById<TextView>(R.id.alexa_skills_say_text_view).text = resources.getString(R.string.alexa_skills_info_say_text, moj)
        view.findViewById<TextView>(R.id.alexa_skills_text_alexa_app).text = resources.getString(R.string.alexa_skills_info_app_setup_title, appName)
        view.findViewById<TextView>(R.id.alexa_skills_text_view_enable).text = resources.getString(R.string.alexa_skills_info_first_text, appName)
        return view
    }

    companion object {
        fun newInstance(): AlexaInfoFragment {
            return AlexaInfoFragment()
        }
    }
}
