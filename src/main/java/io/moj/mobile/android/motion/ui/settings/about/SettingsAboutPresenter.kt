/*
 * Binds the About screen's rows once, in the constructor, and forwards their taps. The rows table
 * pairs each row container with its title. The init block sets every title, makes this presenter
 * each row's click handler and then writes the installed app version. onClick maps the tapped
 * container's id to one listener method. A listener can be set or cleared at any time, and taps
 * that arrive while none is set are dropped.
 */
package io.moj.mobile.android.motion.ui.settings.about

import android.view.View
import android.widget.TextView
import io.moj.mobile.android.motion.R

/**
 * The rows of the About screen: legal texts, the company's site, privacy and licences. Each row
 * reports its tap to the listener; the app version is shown at the bottom.
 */
class SettingsAboutPresenter(private val root: View) : View.OnClickListener {

    private var listener: OnClickListener? = null

    /**
     * Each pair is a container id inside root and the string for that container's txt_title. A row
     * added here gets its title and the click handler, but its tap reaches the listener only if
     * onClick also has a branch for its id.
     */
    private val rows = listOf(
        R.id.container_terms to R.string.settings_about_terms_and_conditions,
        R.id.container_privacy to R.string.settings_about_privacy,
        R.id.container_marketing to R.string.settings_about_marketing,
        R.id.container_privacy_center to R.string.settings_about_privacy_center,
        R.id.container_site to R.string.settings_about_site,
        R.id.container_info_faq to R.string.settings_about_info_and_faq,
        R.id.container_dns to R.string.settings_about_dns,
        R.id.container_license to R.string.settings_about_license,
        R.id.container_licenses_list to R.string.settings_about_licenses_list,
        R.id.container_google_map to R.string.settings_about_google_map_copyright,
        R.id.container_rescinding to R.string.settings_about_rescinding_consent
    )

    init {
        for ((containerId, titleResId) in rows) {
            // A container id that is absent from the layout makes the next line throw.
            val container = root.findViewById<View>(containerId)
            container.findViewById<TextView>(R.id.txt_title).setText(titleResId)
            container.setOnClickListener(this)
        }
        val context = root.context
        // Reads the version name of this app's own package, which the settings_about_version
        // string then formats.
        val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        root.findViewById<TextView>(R.id.txt_version).text = context.getString(R.string.settings_about_version, versionName)
    }

    fun setOnClickListener(listener: OnClickListener?) {
        this.listener = listener
    }

    override fun onClick(view: View) {
        // The field is copied into a local so that the branches below work on a non-null listener.
        val listener = listener ?: return
        when (view.id) {
            R.id.container_terms -> listener.onTermsOfServiceClicked()
            R.id.container_privacy -> listener.onPrivacyPolicyClicked()
            R.id.container_marketing -> listener.onMarketingClicked()
            R.id.container_privacy_center -> listener.onPrivacyCenterClicked()
            R.id.container_site -> listener.onSiteClicked()
            R.id.container_info_faq -> listener.onInfoFaqClicked()
            R.id.container_dns -> listener.onDNSClicked()
            R.id.container_license -> listener.onLicenseClicked()
            R.id.container_licenses_list -> listener.onLicensesListClicked()
            R.id.container_google_map -> listener.onGoogleMapCopyrightClicked()
            R.id.container_rescinding -> listener.onRescindingContentClicked()
        }
    }

    /**
     * The host screen implements this; each method matches one row, dispatched from onClick.
     */
    interface OnClickListener {
        fun onTermsOfServiceClicked()
        /** No row calls it: the About screen has nothing for business customers in this build. */
        fun onBusinessCustomersClicked()
        fun onPrivacyPolicyClicked()
        fun onMarketingClicked()
        fun onSiteClicked()
        fun onLicenseClicked()
        fun onDNSClicked()
        fun onPrivacyCenterClicked()
        fun onInfoFaqClicked()
        fun onGoogleMapCopyrightClicked()
        fun onRescindingContentClicked()
        fun onLicensesListClicked()
    }
}
