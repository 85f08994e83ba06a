/*
 * Builds the account settings screen from a root view: the constructor finds each row container,
 * labels it through SettingsViewUtils.initSetting, hides optional rows based on resource flags,
 * the flavour and context checks, and registers this presenter as the click handler for every
 * shown row. Clicks are routed by container id to a single OnSettingsChangedListener, and nothing
 * happens until one is set. setUser stores the user that profile-related callbacks receive and
 * fills the name, email and phone rows. setMeasurementUnit, updatePhoneNumber and
 * onAssetDeviceMapLoaded later refresh single rows without rebuilding the screen.
 */
package io.moj.mobile.android.motion.ui.settings.account

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.i18n.phonenumbers.NumberParseException

import io.moj.java.sdk.logging.Log
import io.moj.java.sdk.model.User
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.ui.settings.SettingsViewUtils
import io.moj.mobile.module.utility.android.extension.resolveColorAttr
import io.moj.mobile.module.utility.android.mojio.UserUtils
import io.moj.mobile.module.utility.android.os.ResourceUtils
import io.moj.mobile.module.utility.android.validation.PhoneUtils
import io.moj.motion.base.helper.FlavourManager
import io.moj.motion.base.helper.isMenuDevicesEnabled
import io.moj.motion.base.helper.timelineHasExport
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.MeasurementUnit

/**
 * The menu value is only compared against 1 and 2, here and in onAssetDeviceMapLoaded, to decide
 * whether the devices row is drawn with emphasis.
 */
class SettingsAccountPresenter(
    private val root: View,
    val menu: Int,
    flavourManager: FlavourManager
) : View.OnClickListener {

    private val context: Context
        get() = root.context

    private val nameTextView: TextView
    private val emailTextView: TextView
    private val phoneTextView: TextView
    private val devicesContainer: View
    private val unitTextView: TextView
    /**
     * Stays null until setOnSettingsChangedListener is called, and onClick ignores every click
     * while it is null.
     */
    private var listener: OnSettingsChangedListener? = null
    /**
     * Only replaced by a non-null argument to setUser, and handed unchanged to the user-taking
     * callbacks, so those callbacks can receive null before any user is loaded.
     */
    private var user: User? = null

    init {
        val accentColor = resolveColorAttr(context, R.attr.accentOneColor)

        // PROFILE
        val profileHeader = root.findViewById<View>(R.id.container_profile_header)
        val nameContainer = root.findViewById<View>(R.id.container_name)
        val emailContainer = root.findViewById<View>(R.id.container_email)
        val phoneContainer = root.findViewById<View>(R.id.container_phone)
        root.findViewById<View>(R.id.account_sections_divider)

        // The returned TextView is the row's value view, kept so setUser and updatePhoneNumber can
        // change its text later.
        nameTextView = SettingsViewUtils.initSetting(
            nameContainer,
            R.string.settings_account_name,
            R.string.settings_account_name_empty,
            R.drawable.ic_person_black_24dp,
            accentColor
        )
        emailTextView = SettingsViewUtils.initSetting(
            emailContainer,
            R.string.settings_account_email,
            0,
            R.drawable.ic_email_black_24dp,
            accentColor
        )
        phoneTextView = SettingsViewUtils.initSetting(
            phoneContainer,
            R.string.settings_account_phone,
            0,
            R.drawable.ic_phone_black_24dp,
            accentColor
        )

        val txtProfileTitle = profileHeader.findViewById<TextView>(R.id.txt_title)
        txtProfileTitle.setText(R.string.settings_account_header_profile)

        // onClick dispatches on the clicked view's id, so each container registered here must have
        // an id that appears in its when branches.
        nameContainer.setOnClickListener(this)
        nameTextView.setHint(R.string.settings_account_name_empty)
        nameTextView.visibility = View.VISIBLE

        emailContainer.setOnClickListener(this)
        emailTextView.visibility = View.VISIBLE

        phoneContainer.setOnClickListener(this)
        phoneTextView.visibility = View.VISIBLE

        // EMERGENCY CONTACTS
        val contactsContainer = root.findViewById<View>(R.id.container_contacts)
        val resources = context.resources
        // With account_sos_enabled false, the row is hidden and gets no click listener, so
        // onEmergencyContactsClicked cannot fire.
        if (resources != null && resources.getBoolean(R.bool.account_sos_enabled)) {
            SettingsViewUtils.initSetting(
                contactsContainer,
                context.getString(R.string.settings_sos_title),
                R.drawable.ic_sos_black_24dp,
                accentColor
            )
            contactsContainer.visibility = View.VISIBLE
            contactsContainer.setOnClickListener(this)
        } else {
            contactsContainer.visibility = View.GONE
        }

        // DEVICES
        devicesContainer = root.findViewById(R.id.container_devices)
        // The row appears here only when the menu itself has no devices entry. Its emphasis starts
        // true for menu 1 or 2 and is recomputed once device data arrives.
        if (!context.isMenuDevicesEnabled()) {
            val showEmphasis = menu == 2 || menu == 1
            SettingsViewUtils.initSetting(
                devicesContainer,
                context.getString(R.string.nav_devices),
                0,
                0,
                showEmphasis
            )
            devicesContainer.visibility = View.VISIBLE
            devicesContainer.setOnClickListener(this)
        } else {
            devicesContainer.visibility = View.GONE
        }

        // MEASUREMENT UNIT
        val unitContainer = root.findViewById<View>(R.id.container_unit)
        unitContainer.visibility = View.VISIBLE
        unitContainer.setOnClickListener(this)

        // If the stored key maps to no unit, fromKey yields null and 0 is passed as the value
        // resource instead of a unit label.
        val currentUnitKey = Preference.MEASUREMENT_UNIT.getValue(context)
        val currentUnit = MeasurementUnit.fromKey(currentUnitKey)
        unitTextView = SettingsViewUtils.initSetting(
            unitContainer,
            R.string.settings_general_unit,
            currentUnit?.resId ?: 0,
            R.drawable.ic_assessment_black_24dp,
            accentColor
        )
        unitTextView.visibility = View.VISIBLE

        // PAYMENT
        val paymentContainer = root.findViewById<View>(R.id.container_payment)
        // Only the unsupported case changes visibility, so the shown case relies on the layout's
        // own visibility for this container.
        if (flavourManager.supportPaymentMethods()) {
            paymentContainer.setOnClickListener(this)
            SettingsViewUtils.initSetting(
                paymentContainer,
                R.string.settings_account_payment,
                R.drawable.ic_credit_card_icon_24,
                accentColor
            )
        } else {
            paymentContainer.visibility = View.GONE
        }

        // EXPORT TRIPS
        val exportTripsContainer = root.findViewById<View>(R.id.container_trip_export)
        // Trip export is offered in settings only when the timeline does not already offer it.
        if (!context.timelineHasExport()) {
            exportTripsContainer.visibility = View.VISIBLE
            exportTripsContainer.setOnClickListener(this)
            SettingsViewUtils.initSetting(
                exportTripsContainer,
                R.string.settings_account_export_trip,
                R.drawable.ic_file_upload_black_24px,
                accentColor
            )
        } else {
            exportTripsContainer.visibility = View.GONE
        }

        // LOGOUT
        val headerInterface = root.findViewById<View>(R.id.container_interface_header)
        headerInterface.findViewById<TextView>(R.id.txt_title)
            .setText(R.string.settings_account_header_interface)
        // Logout has no condition, so it is always clickable.
        val logoutContainer = root.findViewById<View>(R.id.container_logout)
            .also { it.setOnClickListener(this) }
        SettingsViewUtils.initSetting(
            logoutContainer,
            R.string.settings_account_logout,
            R.drawable.ic_person_outline_black_24px,
            accentColor
        )

        // DELETE ACCOUNT
        val deleteAccountContainer = root.findViewById<View>(R.id.container_delete_account)
        val resources2 = context.resources
        // The label is formatted with the app name, and the row uses the red colour rather than
        // the accent colour used by the other rows.
        if (resources2 != null && resources2.getBoolean(R.bool.account_delete_enabled)) {
            val delete_color = ContextCompat.getColor(context, R.color.red)
            SettingsViewUtils.initSetting(
                deleteAccountContainer,
                context.getString(R.string.settings_account_delete_account, context.getString(R.string.app_name)),
                R.drawable.ic_delete_forever_black_24dp,
                delete_color
            )
            deleteAccountContainer.visibility = View.VISIBLE
            deleteAccountContainer.setOnClickListener(this)
        } else {
            deleteAccountContainer.visibility = View.GONE
        }
    }

    /**
     * Only the displayed label changes; Preference.MEASUREMENT_UNIT is not written here.
     */
    fun setMeasurementUnit(unit: MeasurementUnit) {
        unitTextView.setText(unit.resId)
    }

    override fun onClick(v: View) {
        // Copying the field into a local keeps the null check valid for the whole when. Ids not
        // listed below fall through with no effect.
        val listener = this.listener ?: return
        when (v.id) {
            R.id.container_name -> listener.onNameClicked(user)
            R.id.container_email -> listener.onEmailClicked(user)
            R.id.container_phone -> listener.onPhoneClicked(user)
            R.id.container_logout -> listener.onLogout(user)
            R.id.container_trip_export -> listener.onExportTripsClicked(user)
            R.id.container_unit -> listener.onMetricsClicked()
            R.id.container_payment -> listener.onPaymentClicked()
            R.id.container_contacts -> listener.onEmergencyContactsClicked()
            R.id.container_devices -> listener.onDevicesClicked()
            R.id.container_delete_account -> listener.onDeleteAccountClicked()
        }
    }

    /**
     * A null argument is ignored completely, leaving the previous user and all three texts
     * unchanged.
     */
    fun setUser(user: User?) {
        user?.let {
            this.user = it
            nameTextView.text = UserUtils.getName(it)
            emailTextView.text = UserUtils.getDefaultEmail(it)

            // The first verified number is preferred, and any number is used only when no verified
            // one exists. Because a parse failure yields an empty string rather than null, a
            // verified number that fails to format shows an empty row even if another number
            // exists. With no number at all, the text is set to null and the row is blank.
            val userLocale = ResourceUtils.getLocale(context)
            val firstVerifiedPhoneNumber = UserUtils.getFirstVerifiedPhoneNumber(it)
            val phoneNumberFormatted = firstVerifiedPhoneNumber?.let { phone ->
                try {
                    PhoneUtils.formatFriendly(phone, userLocale)
                } catch (e: NumberParseException) {
                    Log.e(TAG, "Error formatting user phone number '$phone'", e)
                    ""
                }
            } ?: UserUtils.getAnyPhoneNumber(it)?.let { phone ->
                try {
                    PhoneUtils.formatFriendly(phone, userLocale)
                } catch (e: NumberParseException) {
                    Log.e(TAG, "Error formatting user phone number '$phone'", e)
                    ""
                }
            }
            phoneTextView.text = phoneNumberFormatted
        }
    }

    /**
     * Replaces any earlier listener, since only one is held.
     */
    fun setOnSettingsChangedListener(listener: OnSettingsChangedListener) {
        this.listener = listener
    }

    /**
     * On a parse failure the row keeps its previous text, unlike setUser, which blanks it.
     */
    fun updatePhoneNumber(phoneNumber: String) {
        val userLocale = ResourceUtils.getLocale(context)
        try {
            phoneTextView.text = PhoneUtils.formatFriendly(phoneNumber, userLocale)
        } catch (e: NumberParseException) {
            Log.e(TAG, "Error formatting user phone number '$phoneNumber'", e)
        }
    }

    /**
     * Callbacks that take a User get the last user passed to setUser, which may be null.
     */
    interface OnSettingsChangedListener {
        fun onNameClicked(user: User?)
        fun onEmailClicked(user: User?)
        fun onPhoneClicked(user: User?)
        fun onLogout(user: User?)
        fun onExportTripsClicked(user: User?)
        fun onDevicesClicked()
        fun onMetricsClicked()
        fun onPaymentClicked()
        fun onEmergencyContactsClicked()
        fun onDeleteAccountClicked()
    }

    /**
     * deviceCount is null when the map or its device list is null, and null != 0 is true. So for
     * menu 1 with a null map, emphasis stays on, while an empty list turns it off. The row is
     * redrawn here even if the constructor hid it, and its visibility is not changed.
     */
    fun onAssetDeviceMapLoaded(assetDeviceMap: AssetDeviceMap?) {
        val deviceCount = assetDeviceMap?.devices?.size
        // Emphasis is dropped only when the device list is known to be empty
        val showEmphasis = (menu == 2 || menu == 1) && deviceCount != 0
        SettingsViewUtils.initSetting(
            devicesContainer,
            context.getString(R.string.nav_devices),
            0,
            0,
            showEmphasis
        )
    }

    companion object {
        /**
         * Tag for the phone-formatting error logs.
         */
        private val TAG = SettingsAccountPresenter::class.java.simpleName
    }
}
