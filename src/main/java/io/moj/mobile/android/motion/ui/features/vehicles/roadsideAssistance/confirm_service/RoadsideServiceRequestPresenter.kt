/*
 * Fills a roadside service request confirmation screen from an AllstateRequest and passes taps on
 * its name, email, phone and tow rows to an OnUserChangedListener. The constructor attaches click
 * handling, writes the car, service, description and location text with matching accessibility
 * descriptions, and then shows the tow destination taken from the bundle. Name, email and phone
 * arrive later through updateUserPersonalInfo and the on*Updated methods, which write into the
 * TextViews. The getters and isPersonalInfoFulfilled read that text back, so the views hold the
 * contact state.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.confirm_service

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import io.moj.java.sdk.model.User
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.generic.R as GenericR
import io.moj.mobile.module.utility.android.extension.resolveColorRes
import io.moj.mobile.module.utility.android.mojio.UserUtils
import io.moj.mobile.module.utility.android.os.ResourceUtils
import io.moj.mobile.module.utility.android.validation.PhoneUtils
import io.moj.motion.base.core.model.AllstateRequest
import io.moj.motion.base.core.model.AllstateTowAddress
import io.moj.motion.base.core.model.enums.AllstateServiceType

import kotlinx.android.extensions.LayoutContainer

class RoadsideServiceRequestPresenter(override val containerView: View,
                                      private val allstateRequest: AllstateRequest,
                                      private val arguments: Bundle?,
                                      private val personalListener: OnUserChangedListener) : LayoutContainer,
        View.OnClickListener {

    /**
     * Set only by updateUserPersonalInfo. Until then it is null, and the listener callbacks
     * receive that null.
     */
    private var user: User? = null

    private val context: Context
        get() = containerView.context

    interface OnUserChangedListener {
        fun onNameClicked(user: User?)
        fun onEmailClicked(user: User?)
        fun onPhoneClicked(user: User?)
        fun onTowDestinationClicked(allstateRequest: AllstateRequest)
    }

    init {
        containerView.findViewById<LinearLayout>(R.id.phoneContainer).setOnClickListener(this)
        containerView.findViewById<LinearLayout>(R.id.nameContainer).setOnClickListener(this)
        containerView.findViewById<LinearLayout>(R.id.emailContainer).setOnClickListener(this)

        val carName = buildCarName(allstateRequest)
        containerView.findViewById<TextView>(R.id.carValue).text = carName
        // Each content description joins a label and its value so a screen reader reads both. An
        // empty car name leaves the label followed by a space.
        var contentDescription = context.getString(R.string.service_request_car) + " " + carName
        containerView.findViewById<LinearLayout>(R.id.containerCar).contentDescription = contentDescription

        val serviceName = context.getString(allstateRequest.serviceType.displayedNameResId)
        containerView.findViewById<TextView>(R.id.serviceValue).text = serviceName
        contentDescription =
                context.getString(R.string.service_request_service_requested) + " " + serviceName
        containerView.findViewById<LinearLayout>(R.id.containerServiceRequested).contentDescription = contentDescription

        // getRequestDescription and getLocationHeader return string resource ids, which are
        // resolved here through the view's context.
        val requestDescription = context.getString(getRequestDescription(allstateRequest))
        containerView.findViewById<TextView>(R.id.requestDescription).text = requestDescription

        val locationDescription = context.getString(getLocationHeader(allstateRequest))
        containerView.findViewById<TextView>(R.id.location).text = locationDescription

        // Missing arguments or a missing key pass null. A TOW request still shows its tow row in
        // that case, just without a name or address.
        setupTowLocationAddress(arguments?.getParcelable<AllstateTowAddress>("ARG_ALLSTATE_TOW_ADDRESS"))
    }

    /**
     * Picks the callback by matching the view id against ids from the generic resource module. A
     * null view or an unmatched id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            GenericR.id.nameContainer -> personalListener.onNameClicked(user)
            GenericR.id.emailContainer -> personalListener.onEmailClicked(user)
            GenericR.id.phoneContainer -> personalListener.onPhoneClicked(user)
            GenericR.id.towDestinationLayout -> personalListener.onTowDestinationClicked(allstateRequest)
        }
    }

    fun setupTowLocationAddress(address: AllstateTowAddress?) {
        // For any other service type the tow row keeps its inflated visibility and gets no click
        // listener, so tapping it never reaches onClick.
        if (allstateRequest.serviceType == AllstateServiceType.TOW) {
            val towLayout = containerView.findViewById<LinearLayout>(R.id.towDestinationLayout)
            towLayout.visibility = View.VISIBLE
            towLayout.setOnClickListener(this)

            // The name and address views are shown only for non-null values. A later call with
            // null leaves the earlier text and visibility as they were.
            address?.towName?.let {
                containerView.findViewById<TextView>(R.id.towDestinationName).text = it
                containerView.findViewById<TextView>(R.id.towDestinationName).visibility = View.VISIBLE
            }

            address?.towAddress?.let {
                containerView.findViewById<TextView>(R.id.towDestinationAddress).text = it
                containerView.findViewById<TextView>(R.id.towDestinationAddress).visibility = View.VISIBLE
            }

            // Null parts become empty strings. For example, name "X" with no address gives the
            // title, " X" and a trailing space.
            towLayout.contentDescription = (towLayout.context.getString(R.string.service_request_tow_destination_title) + " "
                    + (address?.towName ?: "") + " " + (address?.towAddress ?: ""))
        }
    }

    /**
     * Only name and email are refreshed here, and the phone is set solely through onPhoneUpdated.
     * A null default email becomes "", which turns the email title red through getValidationColor.
     */
    fun updateUserPersonalInfo(user: User) {
        this.user = user
        onNameUpdated(UserUtils.getName(user))
        onEmailUpdated(UserUtils.getDefaultEmail(user) ?: "")
    }

    /**
     * Make "A", model "B" and year 12 give "A B (12)". If make or model is null, the result is "".
     */
    private fun buildCarName(allstateRequest: AllstateRequest): String {
        return if (allstateRequest.make == null || allstateRequest.model == null) {
            ""
        } else {
            val dBuilder = StringBuilder(allstateRequest.make!!)
            dBuilder.append(" ").append(allstateRequest.model).append(" ")
            // A null year or a year of 0 or less is skipped, which leaves the trailing space, as
            // in "A B ".
            allstateRequest.year?.takeIf { it > 0 }?.let {
                dBuilder.append("(").append(it).append(")")
            }

            dBuilder.toString()
        }
    }

    fun onEmailUpdated(emailUpdated: String) {
        containerView.findViewById<TextView>(R.id.emailTitle).setTextColor(getValidationColor(emailUpdated))
        containerView.findViewById<TextView>(R.id.email).text = emailUpdated
        containerView.findViewById<LinearLayout>(R.id.emailContainer).contentDescription = context.getString(R.string.service_request_email) + " " + emailUpdated

    }

    /**
     * The phone is shown in the locale's friendly format, so getPhone returns this formatted text
     * rather than the raw input.
     */
    fun onPhoneUpdated(phoneUpdated: String) {
        containerView.findViewById<TextView>(R.id.phoneTitle).setTextColor(getValidationColor(phoneUpdated))
        val formattedPhone = PhoneUtils.formatFriendly(phoneUpdated, ResourceUtils.getLocale(containerView.context), true)
        containerView.findViewById<TextView>(R.id.phone).text = formattedPhone
        containerView.findViewById<LinearLayout>(R.id.phoneContainer).contentDescription = context.getString(R.string.service_request_mobile) + " " + formattedPhone
    }

    fun onNameUpdated(nameUpdated: String) {
        containerView.findViewById<TextView>(R.id.nameTitle).setTextColor(getValidationColor(nameUpdated))
        containerView.findViewById<TextView>(R.id.name).text = nameUpdated
        containerView.findViewById<LinearLayout>(R.id.nameContainer).contentDescription = context.getString(R.string.service_request_name) + " " + nameUpdated
    }

    fun getEmail(): String {
        return containerView.findViewById<TextView>(R.id.email).text.toString()
    }

    fun getPhone(): String {
        return containerView.findViewById<TextView>(R.id.phone).text.toString()
    }

    fun getName(): String {
        return containerView.findViewById<TextView>(R.id.name).text.toString()
    }

    /**
     * Reads back the shown text, so the phone counts as filled only when formatFriendly produced
     * non-empty output.
     */
    fun isPersonalInfoFulfilled(): Boolean {
        return getEmail().isNotEmpty() && getName().isNotEmpty() && getPhone().isNotEmpty()
    }

    /**
     * Empty values get vermillion to mark a missing field, and all others get greyish_brown.
     * resolveColorRes turns the resource id into a color int.
     */
    private fun getValidationColor(fieldValue: String): Int {
        return context.resolveColorRes(
                if (fieldValue.isEmpty())
                    R.color.vermillion
                else
                    R.color.greyish_brown
        )
    }

}
