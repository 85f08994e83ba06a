/*
 * Shows the roadside assistance settings screen for one vehicle and picks its layout from the
 * fragment arguments read in onCreateView. When terms are not yet accepted, it builds a linked
 * legal footer and a checkbox that opens the terms screen. The terms result, handled in
 * onActivityResult, stores the acceptance flag and then either reveals the call-now controls
 * (analog flow) or starts the provider start flow for the loaded vehicle (digital flow). When
 * terms are already accepted, it goes straight to the analog controls or to an unable-to-connect
 * message. The call and contact-support actions go through runtime permission requests whose
 * results return to onRequestPermissionsResult.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.analog

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.fragment.app.Fragment

import io.moj.java.sdk.logging.Log
import io.moj.java.sdk.model.User
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.helper.StorageHelper
import io.moj.mobile.android.motion.data.model.DecoratedVehicle
import io.moj.mobile.android.motion.ui.WebViewActivity
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.AllstateStartFlowHelper
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.BaseAllstateVehicleUserFragment
import io.moj.mobile.android.motion.ui.shared.NoUnderlineURLSpan
import io.moj.mobile.android.motion.ui.shared.TermsActivity
import io.moj.mobile.android.motion.util.CustomerSupportUtils
import io.moj.mobile.android.motion.util.SpanUtils
import io.moj.mobile.android.motion.util.UrlUtils
import io.moj.mobile.android.motion.util.weak
import io.moj.mobile.module.utility.android.extension.resolveColorAttr
import io.moj.mobile.module.utility.android.extension.visible
import io.moj.mobile.module.utility.android.os.HtmlUtils
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.core.model.AllstateRequest

import org.koin.android.ext.android.getKoin

/**
 * Acts as its own click listener for the call button, the learn-more link and the terms checkbox.
 * It also listens to the start flow helper and serves the contact-support helper, which gets this
 * fragment back from getContactSupportFragment.
 */
class SettingsRoadsideAssistanceFragment : BaseAllstateVehicleUserFragment(), View.OnClickListener,
    AllstateStartFlowHelper.Listener, CustomerSupportUtils.Supportable {

    /**
     * Set in onCreateView, so every findViewById in the setup methods relies on onCreateView
     * having run first.
     */
    private lateinit var root: View
    /**
     * Shared description line: the terms result rewrites its text, and the analog and error
     * layouts hide it.
     */
    private var descriptionTextView: TextView? = null
    /**
     * Assigned only in setupTosCheckbox, so it stays null when terms were already accepted, and
     * the ?. calls then skip it.
     */
    private var termsCheckbox: CheckBox? = null
    /**
     * These three flags are copied from the arguments once in onCreateView and never refreshed.
     * isAnalogFlow wins over the other two in setupViews and also decides onBackPressed.
     */
    private var isAnalogFlow = false
    private var isNoPairedDevices = false
    private var isNoClaimedDevices = false
    /**
     * Filled by onDecoratedVehicleLoaded. While it is still null, the digital branch after terms
     * acceptance starts nothing.
     */
    private var selectedVehicle: DecoratedVehicle? = null
    private var user: User? = null

    /**
     * Holds only a weak reference back to this fragment, so the listener handed to the contact
     * text does not keep the fragment reachable by itself.
     */
    private val contactSupportClickListener = ContactSupportClickListener(this)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        root = inflater.inflate(R.layout.fragment_settings_roadside_assistance_analog, container, false)
        // A missing key falls back to false, so a bundle without flags opens the plain terms
        // layout.
        isAnalogFlow = arguments?.getBoolean(ARG_IS_ANALOG_FLOW, false)!!
        isNoPairedDevices = arguments?.getBoolean(ARG_ERROR_NO_PAIRED_DEVICES, false)!!
        isNoClaimedDevices = arguments?.getBoolean(ARG_ERROR_NO_CLAIMED_DEVICES, false)!!
        setVehicleId(arguments?.getString(ARG_VEHICLE_ID))

        // We use this textview for dynamic descriptions
        descriptionTextView = root.findViewById(R.id.txt_agree_tos_description)

        // Sets the title from getTitleResId; the safe call skips this when no host activity is
        // available.
        val activity = allstateActivity
        activity?.setTitle(titleResId)

        // If the TOS have not been accepted yet, set up the checkbox view
        // If it has been accepted, set up the views for connecting to Allstate
        if (!arguments?.getBoolean(ARG_TOS_ACCEPTED, false)!!) {
            setupTosCheckbox()
        } else {
            setupViews()
        }
        return root
    }

    /**
     * Returning true consumes the back press. In the analog flow the host activity is closed
     * outright instead of going back a step; otherwise the base class decides.
     */
    override fun onBackPressed() = when {
        isAnalogFlow -> {
            allstateActivity?.finish()
            true
        }
        else -> super.onBackPressed()
    }

    /**
     * Runs only when terms are already accepted. An analog flow wins even if an error flag is also
     * set, and with no flag set the inflated layout is left unchanged. Example:
     * newNoClaimedDevicesErrorArgs gives isAnalogFlow false and isNoClaimedDevices true, so
     * showUnableToConnect runs.
     */
    private fun setupViews() {

        when {
            isAnalogFlow -> {
                descriptionTextView?.setText(R.string.allstate_analog_service_msg)
                enableAnalogRoadsideAssistance()
            }
            isNoPairedDevices || isNoClaimedDevices -> showUnableToConnect()
        }
    }

    /**
     * Builds one spannable from the HTML legal footer and attaches up to three clickable spans for
     * the terms, privacy policy and product phrases, each found inside that text. The same
     * spannable is also set as the checkbox content description.
     */
    private fun setupTosCheckbox() {
        val textView = root.findViewById<TextView>(R.id.txt_tos)
        val factory = Spannable.Factory.getInstance()
        val string = getString(R.string.roadside_assistance_legal_footer)
        val spannableText = factory.newSpannable(HtmlUtils.fromHtml(string))
        termsCheckbox = root.findViewById(R.id.check_tos)
        termsCheckbox!!.setOnClickListener(this)
        termsCheckbox!!.setContentDescription(spannableText)

        // A StringIndexOutOfBoundsException from either link call is swallowed so the footer still
        // shows. Because both links share this block, an exception on the terms link also skips
        // adding the privacy link.
        try {

            // Set terms user clicks
            val termsUserJourneyText = getString(
                R.string.roadside_assistance_legal_footer_linked_tos
            )
            // Falls back to white when the fragment has no context.
            val linkColor = context?.resolveColorAttr(R.attr.textLinkColor) ?: Color.WHITE
            NoUnderlineURLSpan.link(spannableText, termsUserJourneyText, true, linkColor, View.OnClickListener {
                context?.let {
                    trackEvent(Event.SETTINGS_ROADSIDE_ASSISTANCE_TAP_TOS)
                    // Request code 98 is the one onActivityResult acts on, so accepting or
                    // declining here updates the stored acceptance and the checkbox.
                    startActivityForResult(
                        TermsActivity.newTermsIntentForRoadsideAssistance(
                            it,
                            R.string.roadside_assistance_tos_decline_dialog_title,
                            R.string.roadside_assistance_tos_decline_dialog_message
                        ), 98
                    )
                }
            })

            // Set privacy policy on click
            val policyText = getString(
                R.string.roadside_assistance_legal_footer_linked_privacy_policy
            )
            NoUnderlineURLSpan.link(spannableText, policyText, true, linkColor, View.OnClickListener {
                context?.let {
                    // Request code 100 is not matched in onActivityResult, so coming back from the
                    // privacy policy changes no state.
                    startActivityForResult(
                        TermsActivity.newPrivacyPolicyIntentForRoadsideAssistance(it),
                        100
                    )
                }
            })
        } catch (e: StringIndexOutOfBoundsException) {
            // Fail silently
        }
        // The footer layout puts the image below the text and shows the flex spacer.
        // enableAnalogRoadsideAssistance later places the image from a resource flag and hides the
        // spacer.
        root.findViewById<View>(R.id.txt_allstate_tos_image).visible(false)
        root.findViewById<View>(R.id.txt_allstate_tos_image_bottom).visible(true)
        root.findViewById<View>(R.id.viewFlex).visible(true)

        val appName = getString(R.string.app_name)
        val message = HtmlUtils.fromHtml(getString(R.string.roadside_assistance_help_description, appName))
        root.findViewById<TextView>(R.id.txt_allstate_tos_msg).text = message

        // The product link is attached only when a product URL string is configured; otherwise
        // that phrase stays plain text.
        if (!TextUtils.isEmpty(getString(R.string.roadside_assistance_product_url))) {
            try {
                // Set user visits the product page, if there's a link
                val productText = getString(R.string.roadside_assistance_legal_footer_linked_product_site)
                // Unlike the two links above, this call passes no link colour.
                NoUnderlineURLSpan.link(spannableText, productText, false, View.OnClickListener {
                    context?.let {
                        startActivity(
                            WebViewActivity.newIntent(
                                it,
                                getString(R.string.roadside_assistance_product_url),
                                getString(
                                    R.string.roadside_assistance_product_site_header,
                                    getString(
                                        R.string.roadside_assistance_provider_name
                                    )
                                ),
                                screenKey,
                                Event.NULL
                            )
                        )
                    }
                })
            } catch (e: StringIndexOutOfBoundsException) {
                // Fail silently
            }
        }

        // LinkMovementMethod is what lets the spans' click handlers receive taps inside a plain
        // TextView.
        textView.text = spannableText
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Returns early without a context. Any view id other than the call button and the learn-more
     * link is treated as the terms checkbox. Ticking it opens the terms screen with code 98, and
     * the box ends up ticked only if onActivityResult sees RESULT_OK. Unticking does nothing here.
     */
    override fun onClick(view: View) {
        val context = context ?: return
        val id = view.id
        when (id) {
            R.id.btn_action -> {
                trackEvent(Event.ROADSIDE_ASSISTANCE_CALL_NOW_TAPPED)
                when {
                    // Request code 97 is matched in onRequestPermissionsResult, which places the
                    // call once the permission is held.
                    hasCallPhonePermissions() -> callAllState()
                    else -> requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), 97)
                }
            }
            R.id.txt_learn_more -> {
                // Open product url
                UrlUtils.launch(context, R.string.roadside_assistance_product_url)
            }
            else -> {
                if (termsCheckbox?.isChecked == true) {

                    // The user is viewing the terms and conditions
                    // Launch the terms and conditions activity
                    trackEvent(Event.SETTINGS_ROADSIDE_ASSISTANCE_TAP_TOS)
                    startActivityForResult(
                        TermsActivity.newTermsIntentForRoadsideAssistance(
                            context,
                            R.string.roadside_assistance_tos_decline_dialog_title,
                            R.string.roadside_assistance_tos_decline_dialog_message
                        ),
                        98
                    )
                }
            }
        }
    }

    /**
     * Keeps the latest vehicle for the digital start flow after the terms are accepted.
     */
    override fun onDecoratedVehicleLoaded(decoratedVehicle: DecoratedVehicle) {
        selectedVehicle = decoratedVehicle
    }

    /**
     * Forwards the first provider request to the host activity; the elvis keeps the result Unit
     * when there is no host.
     */
    override fun onApiGetSuccess(initialAllstateRequest: AllstateRequest) = allstateActivity?.onAccountRetrieved(
        initialAllstateRequest
    ) ?: Unit

    /**
     * Errors from the start flow are ignored, so the screen stays as it is.
     */
    override fun onApiGetError(throwable: Throwable) = Unit

    override fun onUserLoaded(user: User?) {
        this.user = user
    }

    override fun getTitleResId() = R.string.roadside_assistance_title

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val key = getString(R.string.roadside_assistance_terms_acceptance_key)
        // Only the terms screen result is handled here. Any result other than RESULT_OK is handled
        // as a decline: the box is unticked and false is stored under the acceptance key.
        if (requestCode == 98) when (resultCode) {
            RESULT_OK -> {
                trackEvent(Event.SETTINGS_ROADSIDE_ASSISTANCE_TAP_TOS_ACCEPTED)

                // The user has accepted the terms and conditions
                // Set checkbox to true
                termsCheckbox?.isChecked = true

                // Replaces the checkbox-stage description with the analog help text, whatever the
                // flow.
                descriptionTextView?.setText(R.string.roadside_assistance_help_description_analog)
                // Stored before the flow continues, so acceptance is kept even when the digital
                // flow cannot start because no vehicle has loaded yet.
                StorageHelper.updateTosStatus(context, key, true)

                // Depending upon the flow, proceed accordingly
                if (isAnalogFlow) {
                    enableAnalogRoadsideAssistance()
                } else {
                    // Digital
                    val vehicle = selectedVehicle
                    if (vehicle != null) {
                        // The client is taken from Koin only at this point, and the fragment is
                        // passed as the helper's listener.
                        AllstateStartFlowHelper(this,
                            getKoin().get<MojioClient>(), vehicle).startFlow()
                    }
                }
            }
            else -> {
                // A cancelled terms screen also lands here, because every code other than
                // RESULT_OK counts as a decline.
                trackEvent(Event.SETTINGS_ROADSIDE_ASSISTANCE_TAP_TOS_DECLINED)

                // Set checkbox to false
                termsCheckbox?.isChecked = false

                // User has declined the terms and conditions
                descriptionTextView?.text = getString(R.string.roadside_assistance_digital_help_description2)
                StorageHelper.updateTosStatus(context, key, false)
            }
        }
        // The base class still receives every result, including those with request code 98.
        super.onActivityResult(requestCode, resultCode, data)
    }

    @Suppress("CyclomaticComplexMethod")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // Checks the permission again instead of reading grantResults, so a denial simply ends
            // the tap with no call.
            97 -> if (hasCallPhonePermissions()) {
                callAllState()
            }

            // Code 101 comes from ContactSupportClickListener. Support is contacted only if the
            // helper now allows it.
            REQUEST_CALL_PERMISSIONS_CUSTOMER ->
                if (CustomerSupportUtils.canProceedToContactSupport(requireContext())) {
                    contactSupport()
                }

            else -> {
                // Unknown codes are logged and left to the base class.
                Log.d(TAG, "Got unexpected permission result: $requestCode")
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * Lets the support helper work through this fragment.
     */
    override fun getContactSupportFragment(): Fragment {
        return this
    }

    /**
     * Turns the screen into the call-now layout. It shows and wires the call button and places the
     * image at the top or bottom from a boolean resource. It shows learn-more only when a product
     * URL is configured, and hides the checkbox container, the spacer and the description line.
     */
    private fun enableAnalogRoadsideAssistance() {
        val btnCallNow = root.findViewById<Button>(R.id.btn_action)
        btnCallNow.setOnClickListener(this)
        btnCallNow.visibility = View.VISIBLE

        val callNowAsTopImage = resources.getBoolean(R.bool.roadside_assistance_call_now_image_on_top)
        root.findViewById<View>(R.id.txt_allstate_tos_image).visible(callNowAsTopImage)
        root.findViewById<View>(R.id.txt_allstate_tos_image_bottom).visible(!callNowAsTopImage)

        // Add listener to learn more button (if product url is configured)
        if (!TextUtils.isEmpty(requireContext().getString(R.string.roadside_assistance_product_url))) {
            val learnMore = root.findViewById<View>(R.id.txt_learn_more)
            learnMore.visibility = View.VISIBLE
            learnMore.setOnClickListener(this)
        }
        val isAnalogErrorArg = arguments?.getBoolean(ARG_IS_ERROR_ANALOG_FLOW, false)!!
        // newErrorArguments stores the title and message ids only when both are non-zero.
        // Otherwise the keys are absent and both service-unavailable defaults are used.
        if (isAnalogErrorArg) {
            root.findViewById<TextView>(R.id.txt_allstate_tos_header).setText(
                requireArguments().getInt(ARG_TITLE_ID, R.string.allstate_error_service_unavailable_title)
            )
            root.findViewById<TextView>(R.id.txt_allstate_tos_msg).setText(
                requireArguments().getInt(ARG_MSG_ID, R.string.allstate_error_service_unavailable_msg)
            )
        } else {
            root.findViewById<TextView>(R.id.txt_allstate_tos_msg).text =
                getString(R.string.roadside_assistance_help_description_analog)
        }
        descriptionTextView?.visibility = View.GONE
        root.findViewById<View>(R.id.viewFlex).visible(false)
        root.findViewById<View>(R.id.container_tos_check).visibility = View.GONE
    }

    /**
     * The call button is left untouched when there are no claimed devices, and shown for the
     * no-paired-devices case. Header and message ids come from the arguments.
     * newNoClaimedDevicesErrorArgs supplies its own pair, while newPairDevicesErrorArgs supplies
     * none, so the unable-to-connect defaults apply.
     */
    private fun showUnableToConnect() {
        if (!isNoClaimedDevices) {
            val btnCallNow = root.findViewById<Button>(R.id.btn_action)
            btnCallNow.setOnClickListener(this)
            btnCallNow.visibility = View.VISIBLE
        }

        root.findViewById<TextView>(R.id.txt_allstate_tos_header).setText(
            requireArguments().getInt(
                ARG_TITLE_ID,
                R.string.allstate_error_service_unable_to_connect_title
            )
        )
        root.findViewById<TextView>(R.id.txt_allstate_tos_msg).setText(
            requireArguments().getInt(ARG_MSG_ID, R.string.allstate_error_unable_to_connect_msg)
        )
        descriptionTextView?.visibility = View.GONE
        root.findViewById<View>(R.id.container_tos_check).visibility = View.GONE
    }

    private fun showNoPairedDevicesError() {
        root.findViewById<TextView>(R.id.txt_allstate_tos_header)
            .setText(R.string.allstate_error_no_paired_devices_title)

        val appName = getString(R.string.app_name)
        root.findViewById<TextView>(R.id.txt_allstate_tos_msg)
            .text = getString(R.string.allstate_error_no_paired_devices_msg, appName)

        // assemble the description text
        val companyName = getString(R.string.app_company_name)
        val support = getString(R.string.allstate_error_no_paired_devices_customer_support, companyName)
        val descriptionText = getString(R.string.allstate_error_no_paired_devices_contact, support)

        // make contact link clickable
        val result = SpanUtils.getLinkableText(
            requireContext(),
            descriptionText,
            support,
            contactSupportClickListener
        )

        // show final description
        val contactTextView = root.findViewById<TextView>(R.id.contactTextView)
        contactTextView.visibility = View.VISIBLE
        contactTextView.text = result
        contactTextView.movementMethod = LinkMovementMethod.getInstance()

        descriptionTextView?.visibility = View.GONE

        root.findViewById<View>(R.id.container_tos_check).visibility = View.GONE
        root.findViewById<Button>(R.id.btn_action).visibility = View.GONE
    }

    /**
     * Reached from ContactSupportClickListener and from the permission result, once the support
     * helper allows contact.
     */
    private fun contactSupport() {
        CustomerSupportUtils.CustomerSupportFactory.create(this).contactSupport()
    }

    companion object {

        private const val ARG_ERROR_NO_CLAIMED_DEVICES = "ARG_ERROR_NO_CLAIMED_DEVICES"
        private const val ARG_ERROR_NO_PAIRED_DEVICES = "ARG_ERROR_NO_PAIRED_DEVICES"
        private const val ARG_IS_ERROR_ANALOG_FLOW = "ARG_IS_ERROR_ANALOG_FLOW"
        private const val ARG_IS_ANALOG_FLOW = "ARG_IS_ANALOG_FLOW"
        private const val ARG_MSG_ID = "ARG_MSG_ID"
        private const val ARG_TITLE_ID = "ARG_TITLE_ID"

        /**
         * The public keys can be read by other classes; the private ones are set only through the
         * builders below.
         */
        const val ARG_TOS_ACCEPTED = "ARG_TOS_ACCEPTED"
        const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"
        const val ARG_VEHICLE_VIN = "ARG_VEHICLE_VIN"
        const val ARG_VEHICLE_NAME = "ARG_VEHICLE_NAME"
        const val ARG_SHOWN_ON_SIGN_IN = "ARG_SHOWN_ON_SIGN_IN"

        private val TAG = SettingsRoadsideAssistanceFragment::class.java.simpleName
        private const val REQUEST_CALL_PERMISSIONS_CUSTOMER = 101

        /**
         * Always marks the fragment as shown on sign-in.
         */
        fun newInstance(vehicleId: String?, vin: String?, tosAccepted: Boolean, isAnalogFlow: Boolean) =
            SettingsRoadsideAssistanceFragment().apply {
                arguments = newArguments(vehicleId, vin, tosAccepted, isAnalogFlow, true)
            }

        /**
         * These bundles never set ARG_IS_ERROR_ANALOG_FLOW, so they lead to either the plain
         * analog layout or the terms checkbox.
         */
        fun newArguments(
            vehicleId: String?,
            vin: String?,
            tosAccepted: Boolean,
            isAnalogFlow: Boolean,
            shownOnSignIn: Boolean
        ) = Bundle().apply {
            putBoolean(ARG_TOS_ACCEPTED, tosAccepted)
            putBoolean(ARG_IS_ANALOG_FLOW, isAnalogFlow)
            putString(ARG_VEHICLE_ID, vehicleId)
            putString(ARG_VEHICLE_VIN, vin)
            putInt(ARG_MSG_ID, 0)
            putInt(ARG_TITLE_ID, 0)
            putBoolean(ARG_SHOWN_ON_SIGN_IN, shownOnSignIn)
        }

        /**
         * Only the vehicle name is put, so every flag read in onCreateView defaults to false and
         * the terms checkbox is shown.
         */
        fun newAdacArguments(vehicleName: String?) = Bundle().apply {
            putString(ARG_VEHICLE_NAME, vehicleName)
        }

        /**
         * Marks terms as accepted so onCreateView goes straight to setupViews, which routes to
         * showUnableToConnect.
         */
        fun newPairDevicesErrorArgs() =
            Bundle().apply {
                putBoolean(ARG_ERROR_NO_PAIRED_DEVICES, true)
                putBoolean(ARG_TOS_ACCEPTED, true)
            }

        fun newNoClaimedDevicesErrorArgs() = Bundle().apply {
            putInt(ARG_TITLE_ID, R.string.allstate_error_service_no_claimed_devices_title)
            putInt(ARG_MSG_ID, R.string.allstate_error_service_no_claimed_devices_msg)
            putBoolean(ARG_ERROR_NO_CLAIMED_DEVICES, true)
            putBoolean(ARG_TOS_ACCEPTED, true)
        }

        /**
         * Example: titleId 0 with msgId 5 stores neither id, so enableAnalogRoadsideAssistance
         * falls back to both service-unavailable strings.
         */
        fun newErrorArguments(
            titleId: Int,
            msgId: Int,
            vehicleId: String?,
            tosAccepted: Boolean,
            isAnalogFlow: Boolean
        ) = Bundle().apply {
            putBoolean(ARG_IS_ERROR_ANALOG_FLOW, true)
            putBoolean(ARG_TOS_ACCEPTED, tosAccepted)
            putBoolean(ARG_IS_ANALOG_FLOW, isAnalogFlow)
            putString(ARG_VEHICLE_ID, vehicleId)
            if (titleId != 0 && msgId != 0) {
                putInt(ARG_MSG_ID, msgId)
                putInt(ARG_TITLE_ID, titleId)
            }
        }
    }

    /**
     * A nested class, not inner, so it carries no implicit reference to the fragment. A null from
     * the weak reference ends the click.
     */
    class ContactSupportClickListener(parent: SettingsRoadsideAssistanceFragment) :
        View.OnClickListener {

        private val parentWeak by weak(parent)

        override fun onClick(p0: View?) {
            val parent = parentWeak ?: return

            val context = parent.context ?: return

            // When support cannot go ahead yet, it asks for CALL_PHONE with code 101, and
            // onRequestPermissionsResult then tries contactSupport again.
            if (CustomerSupportUtils.canProceedToContactSupport(context)) {
                parent.contactSupport()
            } else {
                parent.requestPermissions(
                    arrayOf(Manifest.permission.CALL_PHONE),
                    REQUEST_CALL_PERMISSIONS_CUSTOMER
                )
            }
        }
    }
}
