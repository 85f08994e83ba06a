/*
 * Drives the home screen's navigation drawer: a NavigationPresenter built over the inflated layout
 * reports taps back through onNavigationItemSelected, which tracks an analytics event and opens
 * the matching screen or support channel, then always tells HomeActivity that navigation happened.
 * Two loaders feed state that later taps read: whether any geofences exist, and the asset/device
 * map used by the notifications and custom-link items. On first creation the fragment also fetches
 * a stored privacy-terms answer from the user's remote storage and, when none is stored, opens the
 * terms screen, whose result is written back through StorageHelper. Help and feedback can pass
 * through a three-option brand sheet, then a Zendesk, call-permission or contact-support path.
 */
package io.moj.mobile.android.motion.ui.home.navdrawer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import io.intercom.android.sdk.Intercom
import io.moj.java.sdk.Resource
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.StorageUpdateDataPersistingCallback
import io.moj.mobile.android.motion.data.helper.StorageHelper
import io.moj.mobile.android.motion.data.loader.AssetDeviceMapLoaderCallbacks
import io.moj.mobile.android.motion.data.loader.GeofencesLoaderCallback
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.data.model.DeviceConnection
import io.moj.mobile.android.motion.data.model.Geofence
import io.moj.mobile.android.motion.ui.alexa.AlexaInfoActivity
import io.moj.mobile.android.motion.ui.featureNavigation.OnboardingTutorialActivityFeatureNavigator
import io.moj.mobile.android.motion.ui.features.common.roadside.GetStringStorageCallback
import io.moj.mobile.android.motion.ui.home.HomeActivity
import io.moj.mobile.android.motion.ui.home.misc.InfoActivity
import io.moj.mobile.android.motion.ui.settings.SettingsActivity
import io.moj.mobile.android.motion.ui.settings.autoCrashNotification.AutoCrashNotificationActivity
import io.moj.mobile.android.motion.ui.settings.geofence.GeofenceActivity
import io.moj.mobile.android.motion.ui.shared.TermsActivity
import io.moj.mobile.android.motion.ui.shared.ThreeOptionBottomSheetFragment
import io.moj.mobile.android.motion.util.CustomerSupportUtils
import io.moj.mobile.android.motion.util.UrlUtils
import io.moj.mobile.android.motion.util.extension.app
import io.moj.mobile.android.motion.util.getDeviceConnectionList
import io.moj.mobile.module.utility.android.extension.TAG
import io.moj.mobile.module.utility.android.os.PermissionUtils
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.helper.FlavourManager
import io.moj.motion.base.preferences.Preference
import io.moj.motion.libraries.zendeskIntegration.ZendeskIntegration
import io.moj.motion.logger.DebugInfoActivity
import org.koin.android.ext.android.get

class NavigationFragment : BaseFragment(), NavigationAdapter.OnNavigationListener,
    GeofencesLoaderCallback.Listener,
    GetStringStorageCallback.Listener, AssetDeviceMapLoaderCallbacks.Listener,
    CustomerSupportUtils.Supportable, ThreeOptionBottomSheetFragment.OnDeviceOptionListener {

    private lateinit var root: View
    /**
     * Created in onCreateView, so scrollToTop must not be called before the view exists.
     */
    private lateinit var navPresenter: NavigationPresenter
    /**
     * Stays false until the geofence loader delivers a non-empty list, and is handed to
     * GeofenceActivity when that item is tapped.
     */
    private var hasGeofences: Boolean = false
    /**
     * Null until the asset/device loader reports; the notifications and custom link items then
     * treat it as having no devices and no selected asset.
     */
    private var assetDeviceMap: AssetDeviceMap? = null
    /**
     * Null until a stored answer arrives or the terms screen returns; true only for an exact
     * stored "accepted" or a RESULT_OK from the terms screen.
     */
    private var isPrivacyTermsAccepted: Boolean? = null
    /**
     * The terms screen answers through its own launcher: the fragment manager hands the results of
     * startActivityForResult and of permission requests to fragments in the order they were asked
     * for, so home's pending location request would take the answer.
     */
    private val privacyTermsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Routes the launcher result into the same request-code switch as a classic
        // onActivityResult, so the terms branch there handles both paths.
        onActivityResult(REQUEST_CODE_PRIVACY_TOS, it.resultCode, it.data)
    }
    /**
     * Set only by the brand sheet callbacks; stays 0 if no brand was picked, and getContactRes
     * reads it only when the last known type is TmusMetro.
     */
    private var selectedBrandHelpAndFeedbackResId: Int = 0

    /**
     * Built on first use, passing this fragment as the Supportable, so the support helper can ask
     * it for getContactSupportFragment and getContactRes.
     */
    private val contactSupport by lazy { CustomerSupportUtils.CustomerSupportFactory.create(this) }

    private var customUserNavigation: CustomUserNavigation? = null

    companion object {
        val TAG: String = NavigationFragment::class.java.simpleName

        /**
         * Menu levels passed as ARG_MENU to the presenter and to the account settings intent.
         */
        const val MINIMAL_MENU = 0
        const val MINIMAL_MENU_WITH_DEVICES = 1
        const val FULL_MENU = 2

        private const val ARG_MENU = "ARG_MENU"

        /**
         * The two request codes are different values, so the permission and terms results never
         * share a branch.
         */
        private const val REQUEST_CODE_PRIVACY_TOS = 100
        private const val REQUEST_CODE_REQUEST_PERMISSIONS = 0

        /**
         * Loader ids must differ within this fragment's LoaderManager, or one loader would replace
         * the other.
         */
        private const val LOADER_ID_GEOFENCES = 1
        private const val LOADER_ID_ASSET_DEVICE_MAP = 3

        fun newInstance(menu: Int): NavigationFragment {
            val fragment = NavigationFragment()
            val args = Bundle()
            args.putInt(ARG_MENU, menu)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        root = inflater.inflate(R.layout.fragment_navigation, container, false)
        // A missing argument falls back to 0, which is MINIMAL_MENU.
        navPresenter = NavigationPresenter(root, this, arguments?.getInt(ARG_MENU, 0) ?: 0)
        customUserNavigation = CustomUserNavigationImpl(root.context, screenKey)
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs only on the fresh creation, not after a state restore, so a recreated fragment
        // neither restarts the geofence loader nor repeats the terms check.
        if (savedInstanceState == null && context != null) {
            LoaderManager.getInstance(this).initLoader(
                LOADER_ID_GEOFENCES, Bundle.EMPTY,
                GeofencesLoaderCallback.newInstance(
                    requireContext(),
                    this
                )
            )

            val privacyTermsUrl = getString(R.string.home_forced_terms_acceptance_url)
            // An empty URL resource turns the forced-terms check off for this build.
            if (privacyTermsUrl.isNotEmpty()) {
                val profileId = Preference.PRIMARY_USER.getValue(requireContext())
                val storageKey =
                    requireContext().getString(R.string.about_marketing_consent_terms_acceptance_key)
                // The double bang throws if the client has no v1 API.
                val storageCall =
                    get<MojioClient>().v1Api!!.getStorageValue(
                        Resource.USER.path,
                        profileId,
                        storageKey
                    )
                // The outer callback receives the storage response and wraps a
                // GetStringStorageCallback whose listener is this fragment, so the answer comes
                // back through onApiStorageSuccess or onApiStorageError.
                storageCall.enqueue(
                    StorageUpdateDataPersistingCallback(
                        requireContext(), storageKey,
                        GetStringStorageCallback(
                            context,
                            this,
                            storageKey,
                            this.TAG
                        )
                    )
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        context?.run {
            // initLoader reuses an existing loader with the same id and redelivers its last data,
            // so each resume refreshes assetDeviceMap without starting a new load.
            LoaderManager.getInstance(this@NavigationFragment).initLoader(
                LOADER_ID_ASSET_DEVICE_MAP, Bundle.EMPTY,
                AssetDeviceMapLoaderCallbacks(
                    this,
                    this@NavigationFragment
                )
            )
        }
    }

    override fun onGeofenceListLoaded(geofenceList: List<Geofence>?) {
        // Both a null list and an empty list count as having no geofences.
        this.hasGeofences = geofenceList != null && geofenceList.isNotEmpty()
    }

    override fun onAssetDeviceMapLoaded(assetDeviceMap: AssetDeviceMap?, isFirstLoad: Boolean) {
        this.assetDeviceMap = assetDeviceMap
        // Keeps only the mojio of devices flagged isMojio; for example, three devices with two
        // flagged give a two-item list. If the map or its devices are null, brand detection is
        // skipped, while an empty list is still passed on.
        assetDeviceMap?.devices?.map { it -> if (it.isMojio) it.mojio else null }
            ?.filterNotNull()?.let {
                get<FlavourManager>().mojioBrandManager.detectTMobileBrandByMojios(it)
            }
    }

    override fun getContactSupportFragment(): Fragment? {
        return this
    }

    fun scrollToTop() {
        navPresenter.scrollToTop()
    }

    /**
     * Every branch runs only while attached to a context; after it, onNavigation is called even
     * for items that opened nothing.
     */
    override fun onNavigationItemSelected(item: NavigationItem) {
        context?.let { context ->
            when (item) {
                NavigationItem.ACCOUNT -> {
                    trackEvent(Event.NAVIGATION_MENU_ACCOUNT_SETTINGS_TAPPED)
                    val profileId = Preference.PRIMARY_USER.getValue(context)
                    // With no primary user stored, nothing opens, but the drawer still reports
                    // navigation.
                    if (profileId != null) {
                        startActivity(
                            SettingsActivity.newAccountIntent(
                                context,
                                profileId,
                                arguments?.getInt(ARG_MENU, 0) ?: 0
                            )
                        )
                    }
                }
                NavigationItem.PROMOTIONAL_OFFERS -> {
                    Toast.makeText(root.context, "Not implemented", Toast.LENGTH_SHORT).show()
                    trackEvent(Event.NAVIGATION_MENU_PROMOTIONAL_OFFERS_TAPPED)
                }
                NavigationItem.DEVICES -> {
                    trackEvent(Event.NAVIGATION_MENU_DEVICES_TAPPED)
                    startActivity(SettingsActivity.newDevicesIntent(context))
                }
                NavigationItem.AUTOMATIC_CRASH_NOTIFICATION -> {
                    // Adds the selected asset id to the stored set of ids; a set ignores repeats,
                    // and a missing selected asset adds an empty string.
                    val list = Preference.SHOW_AUTOMATIC_CRASH_DETECTION_INFO_CARD.getStringSet(context)
                        ?: setOf()
                    Preference.SHOW_AUTOMATIC_CRASH_DETECTION_INFO_CARD.putStringSet(
                        context,
                        list + (Preference.SELECTED_ASSET.getValue(
                            requireContext()
                        ) ?: "")
                    )
                    startActivity(AutoCrashNotificationActivity.newIntent(context))
                }
                NavigationItem.NOTIFICATIONS -> {
                    trackEvent(Event.NAVIGATION_MENU_NOTIFICATIONS_TAPPED)
                    // Counts devices whose connection is CONNECTED: two or more open the asset
                    // selector, while one or none open notifications for the selected asset
                    // directly.
                    val count = assetDeviceMap?.getDeviceConnectionList(context)
                        ?.count { it.connectionState == DeviceConnection.ConnectionState.CONNECTED } ?: 0
                    if (count > 1) {
                        startActivity(SettingsActivity.newNotificationsAssetSelectorIntent(context))
                    } else {
                        val assetId =
                            assetDeviceMap?.getAsset(Preference.SELECTED_ASSET.getValue(context))?.id
                        // If the selected asset is not in the map, nothing opens.
                        if (assetId != null) {
                            startActivity(
                                SettingsActivity.newNotificationsIntent(
                                    activity, assetId, assetDeviceMap?.getDeviceWithAssetId(
                                        assetId
                                    )?.id
                                )
                            )
                        }

                    }
                }
                NavigationItem.GEOFENCES -> {
                    trackEvent(Event.NAVIGATION_MENU_GEOFENCES_TAPPED)
                    startActivity(GeofenceActivity.newIntent(context, hasGeofences))
                }
                NavigationItem.ALEXA -> {
                    trackEvent(Event.NAVIGATION_MENU_ALEXA_TAPPED)
                    startActivity(AlexaInfoActivity.newIntent(context))
                }
                NavigationItem.TUTORIAL -> {
                    trackEvent(Event.NAVIGATION_MENU_TUTORIAL_TAPPED)
                    OnboardingTutorialActivityFeatureNavigator(context).newIntent()?.let {
                        startActivity(it)
                    }
                }
                NavigationItem.BROWSE_FAQ -> {
                    Intercom.client().displayHelpCenter()
                }
                NavigationItem.HELP_AND_FEEDBACK -> {
                    // A brand type whose dnsResId is 0 asks the user to pick a brand first, but
                    // only while resumed so the sheet is not shown on a stopped fragment.
                    if (requireContext().app.get<FlavourManager>().mojioBrandManager.getLastKnownTMobileType().dnsResId == 0 && isResumed) {
                        val btsOne = getString(R.string.tmus_brand_option)
                        val btsTwo = getString(R.string.metro_brand_option)
                        val btsCancel = getString(R.string.cancel_brand_option)
                        val optionsFragment =
                            ThreeOptionBottomSheetFragment.newInstance("", btsOne, btsTwo, btsCancel)
                        optionsFragment.show(parentFragmentManager, getString(R.string.timeline_select_an_option))
                        // The sheet answers through onOptionOneSelected, onOptionTwoSelected or
                        // onOptionThreeSelected below.
                        optionsFragment.setListener(this@NavigationFragment)

                    } else if (ZendeskIntegration.hasChannelKey()) {
                        ZendeskIntegration.showMessaging(context)
                    } else {
                        goHelpAndFeedback()
                    }
                }
                NavigationItem.ADDITIONAL_INFO -> {
                    trackEvent(Event.NAVIGATION_MENU_ADDITIONAL_INFO_TAPPED)
                    startActivity(InfoActivity.newIntent(context))
                }
                NavigationItem.DATA_PRIVACY -> {
                    UrlUtils.launch(
                        context,
                        R.string.menu_data_privacy_url,
                        R.string.nav_data_privacy,
                        Event.NAVIGATION_DATA_PRIVACY_BACK_TAPPED
                    )
                    trackEvent(Event.NAVIGATION_MENU_DATA_PRIVACY_TAPPED)
                }
                NavigationItem.ABOUT -> {
                    trackEvent(Event.NAVIGATION_MENU_ABOUT_TAPPED)
                    this@NavigationFragment.context?.let {
                        it.startActivity(SettingsActivity.newAboutIntent(it))
                    }
                }
                NavigationItem.NETWORK -> this@NavigationFragment.context?.let {
                    it.startActivity(
                        DebugInfoActivity.newIntent(
                            it, "Network"
                        )
                    )
                }
                NavigationItem.ANALYTICS -> this@NavigationFragment.context?.let {
                    it.startActivity(
                        DebugInfoActivity.newIntent(
                            it, "Analytics"
                        )
                    )
                }
                NavigationItem.THIRD_PARTY_APPS -> {
                    trackEvent(Event.NAVIGATION_THIRD_PARTY_APPS)
                    val thirdPartyAppsUrl = getString(R.string.menu_third_party_apps_url)
                    if (!TextUtils.isEmpty(thirdPartyAppsUrl)) {
                        this@NavigationFragment.context?.let {
                            UrlUtils.launch(it, thirdPartyAppsUrl)
                        }
                    }
                }
                // Passes the IMEI of the device linked to the selected asset; it is null when the
                // map, asset or device is missing.
                NavigationItem.CUSTOM_URL_1 -> customUserNavigation?.openFistLink(assetDeviceMap?.getDeviceWithAssetId(Preference.SELECTED_ASSET.getValue(context))?.imei)
                NavigationItem.CUSTOM_URL_2 -> customUserNavigation?.openSecondLink()
                NavigationItem.CUSTOM_URL_3 -> customUserNavigation?.openThirdLink()
                else -> {
                    // Do nothing
                }
            }
            // The cast throws if the host activity is not HomeActivity.
            getHomeActivity().onNavigation()
        }
    }

    /**
     * Tracks the tap, then contacts support directly when possible; otherwise asks for CALL_PHONE,
     * and the answer arrives in onRequestPermissionsResult.
     */
    private fun goHelpAndFeedback() {
        trackEvent(Event.NAVIGATION_MENU_HELP_AND_FEEDBACK_TAPPED)
        if (contactSupport.canContact()) {
            contactSupport.contactSupport()
        } else {
            requestPermissions(
                arrayOf(android.Manifest.permission.CALL_PHONE),
                REQUEST_CODE_REQUEST_PERMISSIONS
            )
        }
    }

    override fun onOptionTwoSelected() {
        // Stores the brand's help resource before contacting, so getContactRes can return it.
        selectedBrandHelpAndFeedbackResId = FlavourManager.TMobileType.MetroOnly.helpAndFeedback
        trackEvent(Event.NAVIGATION_MENU_HELP_AND_FEEDBACK_METRO_TAPPED)
        goHelpAndFeedback()
    }

    override fun onOptionThreeSelected() {
        // Cancel only tracks the event; no support channel opens.
        trackEvent(Event.NAVIGATION_MENU_HELP_AND_FEEDBACK_CANCEL_TAPPED)
    }

    override fun onOptionOneSelected() {
        selectedBrandHelpAndFeedbackResId = FlavourManager.TMobileType.TmusOnly.helpAndFeedback
        trackEvent(Event.NAVIGATION_MENU_HELP_AND_FEEDBACK_TMOBILE_TAPPED)
        goHelpAndFeedback()
    }

    override fun getContactRes(): Int {
        // Only TmusMetro uses the brand chosen on the sheet; every other type supplies its own
        // help resource.
        return if (get<FlavourManager>().mojioBrandManager.getLastKnownTMobileType() == FlavourManager.TMobileType.TmusMetro)
            selectedBrandHelpAndFeedbackResId
        else
            requireContext().app.get<FlavourManager>().mojioBrandManager.getLastKnownTMobileType().helpAndFeedback
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_CODE_REQUEST_PERMISSIONS -> {
                // Checks the real permission state rather than grantResults; if still denied,
                // nothing happens.
                if (PermissionUtils.hasPermission(
                        requireContext(),
                        android.Manifest.permission.CALL_PHONE
                    )
                ) {
                    contactSupport.contactSupport()
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onApiStorageSuccess(storageKey: String, value: String?) {
        // Ignores answers for any other storage key.
        if (storageKey == context?.getString(R.string.about_marketing_consent_terms_acceptance_key)) {
            if (value != null) {
                // Any stored value other than exactly "accepted" records the terms as declined
                // without reopening the screen.
                isPrivacyTermsAccepted = value == "accepted"
            } else context?.let {
                // No stored answer opens the terms screen, passing the current flag, which is
                // still null unless an earlier result set it.
                privacyTermsLauncher.launch(
                    TermsActivity.newIntentForPrivacyTerms(
                        it,
                        isPrivacyTermsAccepted
                    )
                )
            }
        }
    }

    /**
     * A failed fetch leaves the flag null and shows no terms screen.
     */
    override fun onApiStorageError(storageKey: String) {
        //Do nothing
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQUEST_CODE_PRIVACY_TOS -> {
                // A result that carries no intent changes neither the flag nor the stored status.
                if (data != null) {
                    isPrivacyTermsAccepted = resultCode == Activity.RESULT_OK
                    // Writes the accepted or declined answer under the same key the startup check
                    // reads.
                    StorageHelper.updateTosStatus(
                        context,
                        getString(R.string.about_marketing_consent_terms_acceptance_key),
                        resultCode == Activity.RESULT_OK
                    )
                }
            }
            else -> {
                // No Op
            }
        }

    }

    private fun getHomeActivity(): HomeActivity {
        return activity as HomeActivity
    }
}
