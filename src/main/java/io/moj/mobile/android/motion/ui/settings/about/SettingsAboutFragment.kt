/*
 * Runs the About settings screen. It inflates a layout whose presenter sends each row tap back to
 * this fragment, which logs analytics and opens a URL, an activity or a brand picker sheet. When
 * the forced-terms URL resource is non-empty, it fetches the user's stored marketing-consent
 * answer after the activity is created. A missing answer opens the privacy terms screen. That
 * screen's result updates the cached consent flag and local storage through StorageHelper.
 * isPrivacyTermsAccepted is shared by the storage callback, the marketing row and
 * onActivityResult, so the terms screen sees whichever answer arrived last.
 */
package io.moj.mobile.android.motion.ui.settings.about

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.moj.java.sdk.Resource
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.StorageUpdateDataPersistingCallback
import io.moj.mobile.android.motion.data.helper.StorageHelper
import io.moj.mobile.android.motion.ui.features.common.roadside.GetStringStorageCallback
import io.moj.mobile.android.motion.ui.settings.SettingsActivity
import io.moj.mobile.android.motion.ui.settings.SettingsFragment
import io.moj.mobile.android.motion.ui.settings.about.ccpa.CCPAActivity
import io.moj.mobile.android.motion.ui.shared.TermsActivity
import io.moj.mobile.android.motion.ui.shared.ThreeOptionBottomSheetFragment
import io.moj.mobile.android.motion.util.UrlUtils
import io.moj.mobile.android.motion.util.extension.app
import io.moj.mobile.android.motion.util.extension.getBoolean
import io.moj.mobile.module.utility.android.extension.TAG
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.helper.FlavourManager
import io.moj.motion.base.helper.FlavourManager.TMobileType
import io.moj.motion.base.preferences.Preference
import io.moj.motion.data.api.V1Api
import org.koin.android.ext.android.get
import retrofit2.Call

class SettingsAboutFragment : SettingsFragment(),
    SettingsAboutPresenter.OnClickListener,
    GetStringStorageCallback.Listener,
    UrlUtils.OnUrlRetrievedCallback,
    ThreeOptionBottomSheetFragment.OnDeviceOptionListener {

    override fun getTitleResId() = R.string.nav_about

    /**
     * Null until a stored answer or a terms result arrives. It is passed unchanged to the terms
     * screen, so that screen can open with no earlier choice.
     */
    private var isPrivacyTermsAccepted: Boolean? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_settings_about, container, false)
        // The presenter wires the inflated rows to this fragment, which is the single listener for
        // every row callback below.
        SettingsAboutPresenter(view).setOnClickListener(this)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // An empty forced-terms URL skips the remote fetch entirely, leaving the flag null until
        // the user opens the marketing row.
        if (getString(R.string.home_forced_terms_acceptance_url).isNotEmpty()) {
            val accountId = Preference.PRIMARY_USER.getValue(requireContext())
            val localStorageKey: String = requireContext().getString(R.string.about_marketing_consent_terms_acceptance_key)
            // The !! throws if the client has no V1 API, so this fetch assumes the client is set
            // up before the screen opens.
            val v1Api: V1Api = get<MojioClient>().v1Api!!

            val call: Call<String> = v1Api.getStorageValue(
                endPoint = Resource.USER.path,
                id = accountId,
                key = localStorageKey
            )

            // The response goes through StorageUpdateDataPersistingCallback wrapped around a
            // GetStringStorageCallback. That inner callback has this fragment as its listener, so
            // results come back through onApiStorageSuccess or onApiStorageError under
            // localStorageKey.
            call.enqueue(
                StorageUpdateDataPersistingCallback(
                    requireContext(),
                    localStorageKey,
                    GetStringStorageCallback(
                        context,
                        this,
                        localStorageKey,
                        this.TAG
                    )
                )
            )
        }
    }

    override fun onApiStorageSuccess(storageKey: String, value: String?) {
        // Only the consent key is handled. If the fragment is detached, context is null and no key
        // matches, so the result is dropped.
        if (storageKey == context?.getString(R.string.about_marketing_consent_terms_acceptance_key)) {
            if (value != null) {
                // Only the exact string "accepted" counts as true; any other stored value, such as
                // "declined" or "Accepted", sets false.
                isPrivacyTermsAccepted = value == "accepted"
            }
            else {
                // No stored answer yet, so ask for consent.
                context?.let{
                    // This uses the same request code as the marketing row, so the user's answer
                    // is handled in onActivityResult.
                    startActivityForResult(TermsActivity.newIntentForPrivacyTerms(
                        it,
                        isPrivacyTermsAccepted
                    ), REQUEST_CODE_PRIVACY_TOS) }
            }
        }
    }

    override fun getBackTappedEvent(): Event {
        return Event.ABOUT_BACK_TAPPED
    }

    override fun onTermsOfServiceClicked() {
        trackEvent(Event.ABOUT_TOS_TAPPED)
        context?.let {
            // A boolean resource picks the source. The URL is either parsed from an XML resource,
            // arriving later in onUrlRetrieved, or it is a fixed string opened at once with a
            // title and back event.
            if (it.getBoolean(R.bool.about_terms_url_parse_xml_for_url)) {
                val termsUrlXml = getString(R.string.about_terms_url_xml)
                UrlUtils.getUrlFromXml(this, termsUrlXml)
            } else UrlUtils.launch(
                it,
                R.string.about_terms_url,
                R.string.settings_about_terms_and_conditions,
                Event.ABOUT_TERMS_AND_CONDITIONS_BACK_TAPPED
            )
        }
    }

    override fun onBusinessCustomersClicked() {
        // no implementation required
    }

    override fun onPrivacyPolicyClicked() {
        trackEvent(Event.ABOUT_PRIVACY_POLICY_TAPPED)
        context?.let {
            UrlUtils.launch(
                it,
                R.string.about_privacy_url,
                R.string.settings_about_privacy,
                Event.ABOUT_PRIVACY_BACK_TAPPED
            )
        }
    }

    override fun onMarketingClicked() {
        trackEvent(Event.ABOUT_PRIVACY_POLICY_TAPPED)
        context?.let {
            it.apply {
                    // Context has no startActivityForResult, so this call resolves to the
                    // fragment's own method and the result returns to onActivityResult.
                    startActivityForResult(TermsActivity.newIntentForPrivacyTerms(
                        it,
                        isPrivacyTermsAccepted
                    ), REQUEST_CODE_PRIVACY_TOS)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQUEST_CODE_PRIVACY_TOS -> {
                // A result with null data is ignored, leaving the flag and storage unchanged.
                // Otherwise RESULT_OK records acceptance and any other code, such as
                // RESULT_CANCELED, records refusal.
                if (data != null) {
                    isPrivacyTermsAccepted = resultCode == Activity.RESULT_OK
                    // The same boolean is written under the same key that onActivityCreated reads,
                    // keeping local storage in step with the cached flag.
                    StorageHelper.updateTosStatus(context, getString(R.string.about_marketing_consent_terms_acceptance_key), resultCode == Activity.RESULT_OK)
                }
            }
        }
    }

    override fun onSiteClicked() {
        trackEvent(Event.ABOUT_MOJO_TAPPED)
        context?.let { UrlUtils.launch(it, R.string.about_mojio_url) }
    }

    override fun onLicenseClicked() {
        context?.let {
            UrlUtils.launch(
                it,
                R.string.about_license_url,
                R.string.settings_about_license,
                Event.ABOUT_LICENSE_BACK_TAPPED
            )
        }
    }

    override fun onDNSClicked() {
        val flavourManager: FlavourManager = requireContext().app.get()
        // The brand manager's last known type supplies the DNS link resource; a value of 0 is
        // taken to mean no brand is known.
        val dnsResId = flavourManager.mojioBrandManager.getLastKnownTMobileType().dnsResId

        // With no known brand and the fragment resumed, the user picks a brand in a sheet.
        // Otherwise the known brand's link opens directly.
        if (dnsResId == 0 && isResumed()) {
            // We open the bottomsheet with Metro and TMobile options
            val tmusOption = getString(R.string.tmus_brand_option)
            val metroOption = getString(R.string.metro_brand_option)
            val cancelOption = getString(R.string.cancel_brand_option)

            ThreeOptionBottomSheetFragment.newInstance("", tmusOption, metroOption, cancelOption).apply {
                show(
                    this@SettingsAboutFragment.parentFragmentManager,
                    this@SettingsAboutFragment.getString(R.string.timeline_select_an_option)
                )
                // The listener is attached right after show. Options one, two and three map to
                // onOptionOneSelected, onOptionTwoSelected and onOptionThreeSelected below.
                setListener(this@SettingsAboutFragment)
            }
        } else {
            context?.let { UrlUtils.launch(it, dnsResId) }
        }
    }

    override fun onOptionOneSelected() {
        trackEvent(Event.ABOUT_DNS_TMOBILE_TAPPED)
        context?.apply {
            // This opens the link of the TmusOnly type, ignoring the last known type.
            UrlUtils.launch(this, TMobileType.TmusOnly.dnsResId)
        }
    }

    override fun onOptionTwoSelected() {
        trackEvent(Event.ABOUT_DNS_METRO_TAPPED)
        context?.apply {
            // This opens the link of the MetroOnly type, ignoring the last known type.
            UrlUtils.launch(this, TMobileType.MetroOnly.dnsResId)
        }
    }

    override fun onOptionThreeSelected() {
        // Cancel only records the event and opens nothing.
        trackEvent(Event.ABOUT_DNS_CANCEL_TAPPED)
    }

    override fun onPrivacyCenterClicked() {
        val ccpaActivityUrl = requireContext().getString(R.string.about_ccpa_url)

        // A non-empty CCPA URL resource opens the in-app CCPA screen; otherwise the external
        // privacy center URL opens.
        if (ccpaActivityUrl.isNotEmpty()){
            trackEvent(Event.PRIVACY_CENTER_CCPA_ABOUT_TAPPED)
            startActivity(CCPAActivity.newIntent(requireContext()))
        } else {
            context?.run { UrlUtils.launch(this, R.string.about_privacy_center_url) }
        }
    }

    override fun onInfoFaqClicked() {
        context?.let {
            UrlUtils.launch(
                it,
                R.string.about_info_faq_url,
                R.string.settings_about_info_and_faq,
                Event.ABOUT_INFO_AND_FAQ_BACK_TAPPED
            )
        }
    }

    override fun onGoogleMapCopyrightClicked() {
        context?.let {
            UrlUtils.launch(
                it,
                R.string.about_google_map_license,
                R.string.settings_about_google_map_copyright,
                Event.ABOUT_GOOGLE_MAP_LICENSE_BACK_TAPPED
            )
        }
    }

    override fun onRescindingContentClicked() {
        context?.let { startActivity(SettingsActivity.newRescindingConsentIntent(it)) }
    }

    override fun onLicensesListClicked() {
        context?.let { startActivity(SettingsActivity.newLicencesListIntent(it)) }
    }

    /**
     * This receives the URL parsed from the terms XML in onTermsOfServiceClicked and opens it,
     * unless the fragment has since lost its context.
     */
    override fun onUrlRetrieved(url: String) {
        context?.let { UrlUtils.launch(it, url) }
    }

    /**
     * A failed storage fetch is ignored: the flag keeps its value and no terms screen opens.
     */
    override fun onApiStorageError(storageKey: String) {
        return
    }

    companion object {
        /**
         * Both terms launches share this code, and onActivityResult matches it to update the
         * consent flag.
         */
        private const val REQUEST_CODE_PRIVACY_TOS = 100
    }
}
