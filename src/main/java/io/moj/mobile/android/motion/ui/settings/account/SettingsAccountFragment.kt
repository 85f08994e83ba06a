/*
 * Shows and edits the signed-in user's account settings. Two loaders feed the user and the
 * asset-device map into a presenter, and the presenter reports taps back through listener
 * callbacks. Each tap opens a dialog targeted at this fragment with a request code, and the result
 * returns through onActivityResult, which hands it to a validator that enqueues a v2Api call.
 * Nested callbacks hold the fragment weakly and then dismiss the progress dialog, close the edit
 * dialog or show an error in it. A phone change goes through SMS verification and then deletes
 * every other number, while logout confirms, deletes the device, logs out and returns to the
 * splash screen.
 */
package io.moj.mobile.android.motion.ui.settings.account

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.loader.app.LoaderManager

import com.google.gson.Gson

import io.moj.java.sdk.model.EmailRequest
import io.moj.java.sdk.model.User
import io.moj.java.sdk.model.response.MessageResponse
import io.moj.java.sdk.model.values.Email
import io.moj.java.sdk.model.values.PhoneNumber
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.BaseCallback
import io.moj.mobile.android.motion.data.callback.DataPersistingCallback
import io.moj.mobile.android.motion.data.callback.DeletePhoneNumberCallback
import io.moj.mobile.android.motion.data.loader.AssetDeviceMapLoaderCallbacks
import io.moj.mobile.android.motion.data.loader.UserLoaderCallbacks
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.data.util.ContentUri
import io.moj.mobile.android.motion.ui.featureNavigation.SplashActivityFeatureNavigator
import io.moj.mobile.android.motion.ui.settings.SettingsActivity
import io.moj.mobile.android.motion.ui.settings.SettingsFragment
import io.moj.mobile.android.motion.ui.settings.SettingsVM
import io.moj.mobile.android.motion.ui.settings.payment.list.PaymentActivity
import io.moj.mobile.android.motion.ui.shared.AlertDialogFragment
import io.moj.mobile.android.motion.ui.sms.SmsVerificationActivity
import io.moj.mobile.android.motion.util.ErrorUtils
import io.moj.mobile.android.motion.util.extension.app
import io.moj.mobile.module.utility.android.extension.TAG
import io.moj.mobile.module.utility.android.mojio.UserUtils
import io.moj.mobile.module.utility.android.os.IntentUtils
import io.moj.mobile.module.utility.android.validation.PhoneUtils
import io.moj.mobile.module.utility.android.validation.SanityUtils
import io.moj.mobile.module.utility.android.validation.ValidationUtils
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.core.EditTextDialogFragment
import io.moj.motion.base.core.ErrorDialogHelper
import io.moj.motion.base.core.ILogoutCallback
import io.moj.motion.base.core.ProgressDialogFragment
import io.moj.motion.base.helper.ApptentiveManager
import io.moj.motion.base.helper.FlavourManager
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.MeasurementUnit

import java.lang.ref.WeakReference

import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import nl.qbusict.cupboard.Cupboard

import retrofit2.Call
import retrofit2.Response

/**
 * Implements the presenter, unit-dialog, loader and delete-phone listener interfaces, so those
 * objects call back into this fragment rather than holding their own logic.
 */
class SettingsAccountFragment :
    SettingsFragment(),
    SettingsAccountPresenter.OnSettingsChangedListener,
    UnitSelectorDialogFragment.OnUnitSelectListener,
    UserLoaderCallbacks.Listener,
    DeletePhoneNumberCallback.Listener,
    AssetDeviceMapLoaderCallbacks.Listener {

    /**
     * Scoped to the host activity through Koin's sharedViewModel; here it is used only to delete
     * the device on logout.
     */
    private val viewModel: SettingsVM by sharedViewModel()

    /**
     * Created in onCreateView, so any listener or loader callback that reaches it before the view
     * exists would throw.
     */
    private lateinit var presenter: SettingsAccountPresenter

    /**
     * Read once in onCreate from the arguments and used for every loader and API call.
     */
    private lateinit var userId: String
    /**
     * The last user delivered by the loader, or null before the first load. It supplies the email
     * prefill, the duplicate-phone check and the list of numbers to delete after verification.
     */
    private var user: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment must be built through newInstance or newArguments; without ARG_USER_ID,
        // checkNotNull throws IllegalStateException.
        val userId = requireArguments().getString(ARG_USER_ID)
        checkNotNull(userId)

        this.userId = userId
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_settings_account, container, false)

        // Falls back to 0 when no arguments are present.
        val menu = arguments?.getInt(ARG_MENU) ?: 0

        val flavourManager = getKoin().get<FlavourManager>()

        presenter = SettingsAccountPresenter(view, menu, flavourManager)
        presenter.setOnSettingsChangedListener(this)

        return view
    }

    /**
     * Runs after onCreateView, so the presenter exists by the time the loader callbacks reach it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // restartLoader drops any existing loader with this id and starts a new one, so the user
        // is reloaded each time the activity is created.
        LoaderManager.getInstance(this).restartLoader(
            LOADER_ID_USER,
            UserLoaderCallbacks.newArguments(userId),
            UserLoaderCallbacks(requireContext(), this)
        )

        // The asset loader takes no arguments, so an empty bundle is passed.
        LoaderManager.getInstance(this).restartLoader(
            LOADER_ID_ASSETS,
            Bundle.EMPTY,
            AssetDeviceMapLoaderCallbacks(requireContext(), this)
        )

    }

    override fun onAssetDeviceMapLoaded(assetDeviceMap: AssetDeviceMap?, isFirstLoad: Boolean) {
        presenter.onAssetDeviceMapLoaded(assetDeviceMap)
    }

    /**
     * Repoints any restored edit dialog's target at this instance, keeping its request code, so
     * its result arrives in this fragment's onActivityResult.
     */
    override fun onResume() {
        super.onResume()

        val dialog = dialogHelper
            ?.getDialog(EditTextDialogFragment.TAG)
        dialog?.setTargetFragment(this, dialog.targetRequestCode)
    }

    override fun getBackTappedEvent(): Event = Event.ACCOUNT_BACK_TAPPED

    /**
     * Stores the user, null included, and pushes it to the presenter.
     */
    override fun onUserLoaded(user: User?) {
        this.user = user

        presenter.setUser(user)
    }

    /**
     * autoDismiss(false) keeps the dialog open after Save. Only UpdateNameCallback closes it on
     * success; otherwise it shows an error inline. The typed text comes back under
     * REQUEST_CODE_EDIT_NAME.
     */
    override fun onNameClicked(user: User?) {
        trackEvent(Event.ACCOUNT_NAME_TAPPED)

        val context = context
        if (context != null) {
            val parentFragmentManager = parentFragmentManager

            EditTextDialogFragment.Builder(context)
                .title(R.string.settings_account_name)
                .text(if (user == null) "" else UserUtils.getName(user))
                .positiveButton(R.string.save)
                .negativeButton(R.string.cancel)
                .autoDismiss(false)
                .inputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                .target(this, REQUEST_CODE_EDIT_NAME)
                .show(parentFragmentManager, EditTextDialogFragment.TAG)
        }
    }

    override fun onDevicesClicked() {
        trackEvent(Event.NAVIGATION_MENU_DEVICES_TAPPED)

        val context = context
        val intent = if(context != null) SettingsActivity.newDevicesIntent(context) else null
        startActivity(intent)
    }

    /**
     * Splits the trimmed name at its first space. For example, "  Ana Maria  Lopez " becomes first
     * "Ana" and last "Maria  Lopez", because only the outer spaces of the last name are trimmed.
     * "Cher" becomes first "Cher" and last "".
     */
    private fun onNameUpdated(result: String) {
        val name = result.trim { it <= ' ' }

        // A blank or whitespace-only entry keeps the dialog open with an error and sends no
        // request.
        if (name.isEmpty()) {
            dialogHelper?.setEditDialogError(R.string.settings_account_dialog_empty_name)
        } else {
            // Both names start as "" so that a one-word name clears any previous last name on the
            // server.
            val user = User()

            user.setFirstName("")
            user.setLastName("")

            val index = name.indexOf(" ")
            if (index > -1) {
                user.setFirstName(name.substring(0, index))
                user.setLastName(name.substring(index + 1).trim { it <= ' ' })
            } else {
                user.setFirstName(name)
            }

            val app = getKoin().get<MojioClient>()
            app.v2Api?.updateUser(userId, user)?.enqueue(
                DataPersistingCallback.wrap(requireContext(), UpdateNameCallback(this))
            )
            // The progress dialog stays up until UpdateNameCallback dismisses it on either
            // response or failure.
            dialogHelper?.showProgress(R.string.updating)
        }
    }

    /**
     * Prefills the dialog with the user's default email, or an empty field when there is none; the
     * result returns under REQUEST_CODE_EDIT_EMAIL.
     */
    override fun onEmailClicked(user: User?) {
        trackEvent(Event.ACCOUNT_EMAIL_TAPPED)

        val context = context
        if (context != null) {
            val parentFragmentManager = parentFragmentManager

            EditTextDialogFragment.Builder(context)
                .title(R.string.settings_account_dialog_title_email)
                .text(UserUtils.getDefaultEmail(user) ?: "")
                .positiveButton(R.string.save)
                .negativeButton(R.string.cancel)
                .autoDismiss(false)
                .inputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .target(this, REQUEST_CODE_EDIT_EMAIL)
                .show(parentFragmentManager, EditTextDialogFragment.TAG)
        }
    }

    /**
     * The phone dialog always starts empty, and its result returns under REQUEST_CODE_EDIT_PHONE.
     */
    override fun onPhoneClicked(user: User?) {
        trackEvent(Event.ACCOUNT_MOBILE_NUMBER_TAPPED)

        val context = context
        if (context != null) {
            val parentFragmentManager = parentFragmentManager

            EditTextDialogFragment.Builder(context)
                .title(R.string.add_update_phone_update_phone)
                .text("")
                .description(R.string.phone_footer)
                .positiveButton(R.string.save)
                .negativeButton(R.string.cancel)
                .autoDismiss(false)
                .inputType(InputType.TYPE_CLASS_PHONE)
                .target(this, REQUEST_CODE_EDIT_PHONE)
                .show(parentFragmentManager, EditTextDialogFragment.TAG)
        }
    }

    override fun onEmergencyContactsClicked() {
        settingsActivity.onSosSelected()
    }

    override fun onExportTripsClicked(user: User?) {
        trackEvent(Event.ACCOUNT_EXPORT_TRIP_HISTORY_TAPPED)

        settingsActivity.onExportTripSelected()
    }

    override fun onPaymentClicked() {
        trackEvent(Event.NAVIGATION_MENU_PAYMENT_METHODS_TAPPED)

        startActivity(PaymentActivity.newIntent(requireContext(), false))
    }

    //region AddEditPhone

    private fun onEmailUpdated(email: String) {
        // Invalid addresses keep the dialog open with an error. A valid address is sent only once
        // a user has loaded; before that, nothing happens and the dialog stays open.
        val updatedEmail = email.trim { it <= ' ' }
        if (!ValidationUtils.isEmailValid(updatedEmail)) {
            dialogHelper?.setEditDialogError(R.string.sign_up_error_invalid_email)
        } else {
            val user = user
            if (user != null) {
                val mojioClient = getKoin().get<MojioClient>()
                mojioClient.v2Api
                    ?.updateEmail(userId, EmailRequest(updatedEmail))
                    ?.enqueue(
                        DataPersistingCallback.wrap(
                            requireContext(), UpdateEmailCallback(this, user)
                        )
                    )
                dialogHelper?.showProgress(R.string.updating)
            }
        }
    }

    /**
     * Trims characters up to and including space from both ends. The loop first walks start
     * forward past leading whitespace, then walks end back past trailing whitespace. For " 555
     * 1234\n" (length 10), start becomes 1 and end becomes 8, giving "555 1234". An all-whitespace
     * or empty input leaves start at end + 1, which yields an empty string.
     */
    private fun onPhoneUpdated(phoneNumber: String) {
        var start = 0
        var end = phoneNumber.length - 1
        var matched = false
        while (start <= end) {
            val match = phoneNumber[if (matched) end else start] <= ' '
            if (matched) {
                if (!match) {
                    break
                } else {
                    end--
                }
            } else {
                if (match) {
                    start++
                } else {
                    matched = true
                }
            }
        }

        // The formatted value is the one that is validated, compared with existing numbers and
        // sent to the server.
        val updatedPhone = PhoneUtils.formatServer(
            phoneNumber.subSequence(start, end + 1)
                .toString()
        )
        val context = context

        if (context != null) {
            // Returns a string resource id describing the problem, or null when the number passes
            // validation.
            val validationResultId = ValidationUtils.validatePhoneNumber(context, updatedPhone)
            if (validationResultId != null) {
                dialogHelper?.setEditDialogError(validationResultId)
            } else {
                // If no user has loaded, the list is empty and the duplicate check passes.
                val textPhoneNumbers = user?.getPhoneNumbers() ?: arrayOf()

                // Rejects a number equal, ignoring case, to any non-null number the user already
                // has, and keeps the dialog open.
                for (phone in textPhoneNumbers) {
                    if (!SanityUtils.isNull(phone) && phone.getPhoneNumber().equals(updatedPhone, true)) {
                        dialogHelper?.setEditDialogError(R.string.add_update_phone_same_number_error)
                        return
                    }
                }

                val mojioClient = getKoin().get<MojioClient>()
                mojioClient.v2Api
                    ?.addUpdatePhone(userId, updatedPhone, true)
                    ?.enqueue(
                        DataPersistingCallback.wrap(
                            requireContext(), UpdatePhoneCallback(this)
                        )
                    )
                // UpdatePhoneCallback later dismisses this progress dialog and, on success, opens
                // SMS verification.
                dialogHelper?.showProgress(R.string.updating)
            }
        }
    }

    /**
     * The verification screen reports back under REQUEST_CODE_CHANGED_PHONE, where the other
     * numbers are removed.
     */
    private fun onUnverifiedPhoneAdded(newPhoneNumber: String) {
        val context = context

        if (context != null) {
            startActivityForResult(
                SmsVerificationActivity.newIntent(context, userId, newPhoneNumber, false),
                REQUEST_CODE_CHANGED_PHONE
            )
        }
    }

    //endregion

    private fun syncUser() {
        // Refetches the user after a change. Nothing here reads the response; it goes only to
        // DataPersistingCallback with this fragment's tag and a label.
        val mojioClient = getKoin().get<MojioClient>()
        mojioClient.v2Api
            ?.getUser(userId)
            ?.enqueue(
                DataPersistingCallback(
                    requireContext(), this.TAG, "GetUser"
                )
            )
    }

    /**
     * Holds the fragment through a WeakReference so a pending request does not keep it alive. If
     * the fragment is gone when the reply arrives, the reply is ignored.
     */
    private class UpdateNameCallback(parent: SettingsAccountFragment) :
        BaseCallback<User>(parent, -1, true) {
        private val parentRef = WeakReference(parent)

        override fun onCallbackResponse(call: Call<User>, response: Response<User>) {
            val parent = parentRef.get() ?: return

            parent.dialogHelper?.dismissProgress()
            // Success only closes the edit dialog; an error leaves the dialog open so the user can
            // correct the name.
            if (response.isSuccessful) {
                parent.dialogHelper?.dismiss(EditTextDialogFragment.TAG)
            } else {
                val context = parent.context
                val app = context?.app

                if (app != null) {
                    parent.dialogHelper?.let { dialogHelper ->
                        val errorRes = ErrorUtils.getErrorResId(
                            app.getKoin().get<Gson>(), response, R.string.error_unknown
                        )
                        // The generic max-length error is replaced by a message that names the
                        // field, built from error_field_max_length with the settings_account_name
                        // string. Any other error id is shown as is.
                        val message =
                            if (errorRes != R.string.error_max_length) parent.getString(errorRes) else {
                                parentRef.get()?.getString(
                                    R.string.error_field_max_length,
                                    parent.getString(R.string.settings_account_name)
                                )
                            }

                        dialogHelper.setEditDialogError(message ?: "")
                    }
                }
            }
        }

        /**
         * Dismisses progress first, then lets BaseCallback handle the failure.
         */
        override fun onCallbackFailure(call: Call<User>, t: Throwable) {
            val parent = parentRef.get() ?: return

            parent.dialogHelper?.dismissProgress()
            super.onCallbackFailure(call, t)
        }

    }

    /**
     * On success the email reply is not a full User, so the callback calls syncUser to refetch the
     * whole account after closing the dialog.
     */
    private class UpdateEmailCallback(parent: SettingsAccountFragment, private val user: User) :
        BaseCallback<Email>(parent, -1, true) {
        private val parentRef = WeakReference(parent)

        override fun onCallbackResponse(call: Call<Email>, response: Response<Email>) {
            val parent = parentRef.get() ?: return

            parent.dialogHelper?.dismissProgress()
            if (response.isSuccessful) {
                parent.dialogHelper?.dismiss(EditTextDialogFragment.TAG)
                parent.syncUser()
            } else {
                // Every non-success reply is tracked as an invalid-email event before the server
                // error is mapped to a message.
                parent.trackEvent(Event.ACCOUNT_EMAIL_EDIT_EMAIL_ERROR_INVALID_EMAIL)

                val context = parent.context
                val app = context?.app
                if (app != null) {
                    parent.dialogHelper?.let { dialogHelper ->
                        val error = ErrorUtils.getErrorResId(
                            app.getKoin().get<Gson>(), response, R.string.error_unknown
                        )
                        dialogHelper.setEditDialogError(error)
                    }
                }
            }
        }

        override fun onCallbackFailure(call: Call<Email>, t: Throwable) {
            val parent = parentRef.get() ?: return

            parent.dialogHelper?.dismissProgress()
            super.onCallbackFailure(call, t)
        }

    }

    /**
     * A successful reply carries the number as the server stored it, and that value, not the typed
     * one, is passed on to SMS verification.
     */
    private class UpdatePhoneCallback(parent: SettingsAccountFragment) :
        BaseCallback<PhoneNumber>(parent, -1, true) {
        private val parentRef = WeakReference(parent)

        override fun onCallbackResponse(call: Call<PhoneNumber>, response: Response<PhoneNumber>) {
            val parent = parentRef.get() ?: return

            parent.dialogHelper?.dismissProgress()
            if (response.isSuccessful) {
                parent.dialogHelper?.dismiss(EditTextDialogFragment.TAG)

                val phoneNumber: String? = response.body()?.getPhoneNumber()
                parent.onUnverifiedPhoneAdded(phoneNumber!!)
            } else {
                parent.trackEvent(Event.ACCOUNT_MOBILE_NUMBER_EDIT_MOBILE_NUMBER_ERROR_INVALID_NUMBER)

                val context = parent.context
                val app = context?.app
                if (app != null) {
                    // Phone errors use the parameterized message form, so the server's parameters
                    // can fill in the text rather than only a fixed resource.
                    parent.dialogHelper?.let { dialogHelper ->
                        val message = ErrorUtils.getParameterizedErrorMessage(
                            app.getKoin().get<Gson>(),
                            response,
                            R.string.error_unknown,
                            app
                        )
                        dialogHelper.setEditDialogError(message)
                    }
                }
            }
        }

        override fun onCallbackFailure(call: Call<PhoneNumber>, t: Throwable) {
            val parent = parentRef.get() ?: return

            parent.dialogHelper?.dismissProgress()
            super.onCallbackFailure(call, t)
        }

    }

    /**
     * Runs once the app's logout completes. It clears the stored MR1 versions, starts the splash
     * screen with the back stack cleared and logs out of Apptentive. The last two steps need the
     * fragment to still have a context.
     */
    private class LogoutCallback(parent: SettingsAccountFragment) :
        ILogoutCallback {
        private val parentRef = WeakReference(parent)

        override fun onLogout() {
            parentRef.get()
                ?.getKoin()
                ?.get<FlavourManager>()
                ?.mojioMR1Manager
                ?.clearMojiosVersions()

            val parent = parentRef.get()
            val context = parent?.context
            if (context != null) {
                val intent = SplashActivityFeatureNavigator(context).newIntent()
                if (intent != null) {
                    parent.startActivity(IntentUtils.addClearBackstackFlags(intent))
                }

                // Log the user out of Apptentive as well
                parentRef.get()
                    ?.getKoin()
                    ?.get<ApptentiveManager>()
                    ?.logout()
            }
        }
    }

    /**
     * Only asks for confirmation; the actual logout runs in onActivityResult when the dialog
     * returns RESULT_OK under REQUEST_CODE_LOGOUT.
     */
    override fun onLogout(user: User?) {
        trackEvent(Event.ACCOUNT_SIGNOUT_TAPPED)

        val context = context
        if (context != null) {
            val parentFragmentManager = parentFragmentManager

            AlertDialogFragment.Builder(context)
                .title(R.string.settings_account_dialog_title_logout)
                .message(R.string.settings_account_dialog_message_logout)
                .cancelable(true)
                .positiveButton(R.string.settings_account_dialog_button_positive_logout)
                .negativeButton(R.string.cancel)
                .target(this, REQUEST_CODE_LOGOUT)
                .show(parentFragmentManager, TAG_DIALOG_LOGOUT)
        }
    }

    /**
     * Dialogs and the SMS activity both report here, and each request code in the companion
     * selects one branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The order is: show a non-cancelable progress dialog, request deletion of this
            // terminal's device if a UUID is stored, then start the app logout. LogoutCallback
            // then navigates away.
            REQUEST_CODE_LOGOUT -> if (resultCode == Activity.RESULT_OK) {
                val context = context
                if (context != null) {
                    val parentFragmentManager = parentFragmentManager

                    ProgressDialogFragment.Builder(context)
                        .cancelable(false)
                        .message(R.string.settings_account_dialog_message_logging_out)
                        .show(parentFragmentManager, ProgressDialogFragment.TAG)

                    // Delete the device on logout
                    val uuid = Preference.TERMINAL_UUID.getValue(requireContext()) ?: ""
                    if (uuid.isNotEmpty()) {
                        viewModel.deleteDevice(uuid)
                    }
                    requireContext().app?.logout(LogoutCallback(this))
                }
            }

            // A missing result text becomes "", which onNameUpdated rejects as an empty name.
            REQUEST_CODE_EDIT_NAME ->
                if (resultCode == Activity.RESULT_OK) {
                    trackEvent(Event.ACCOUNT_NAME_EDIT_NAME_SAVE_TAPPED)
                    onNameUpdated(data?.getStringExtra(EditTextDialogFragment.RESULT_TEXT) ?: "")
                } else {
                    trackEvent(Event.ACCOUNT_NAME_EDIT_NAME_BACK_TAPPED)
                }

            REQUEST_CODE_EDIT_EMAIL -> {
                if (resultCode == Activity.RESULT_OK) {
                    trackEvent(Event.ACCOUNT_EMAIL_EDIT_EMAIL_SAVE_TAPPED)
                    onEmailUpdated(data?.getStringExtra(EditTextDialogFragment.RESULT_TEXT) ?: "")
                } else {
                    trackEvent(Event.ACCOUNT_EMAIL_EDIT_EMAIL_BACK_TAPPED)
                }
            }

            // Unlike name and email, the phone branch tracks no save or cancel events.
            REQUEST_CODE_EDIT_PHONE -> {
                if (resultCode == Activity.RESULT_OK) {
                    onPhoneUpdated(data?.getStringExtra(EditTextDialogFragment.RESULT_TEXT) ?: "")
                }
            }

            // Runs after SMS verification succeeds. It shows the new number, resyncs the user and
            // deletes every other number on the last-loaded user. For example, stored numbers A
            // and B with a new number C lead to deletion of A and B. The user field is not yet
            // refreshed by the asynchronous sync at this point.
            REQUEST_CODE_CHANGED_PHONE -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A result without the new number ends the branch, with no update or deletion.
                    val newPhoneNumber = data.getStringExtra(KEY_NEW_PHONE_NUMBER) ?: return

                    presenter.updatePhoneNumber(newPhoneNumber)
                    syncUser()

                    // After the phone has been changed, delete the user's older phone numbers:
                    // - Find all user's phone numbers that are not equal to the new phone number
                    // - For each of them, make a call to API to delete the phone

                    user
                        ?.getPhoneNumbers()
                        ?.filter { textPhoneNumber -> textPhoneNumber.getPhoneNumber() != newPhoneNumber }
                        ?.forEach { textPhoneNumber ->
                            getKoin().get<MojioClient>().v2Api
                                ?.deletePhone(userId, textPhoneNumber.getPhoneNumber())
                                ?.enqueue(
                                    DataPersistingCallback.wrap(
                                        requireContext().app,
                                        DeletePhoneNumberCallback(
                                            this,
                                            REQUEST_CODE_API_DELETE_PHONE,
                                            true
                                        )
                                    )
                                )
                        }
                }
            }
        }
    }

    // region Settings change listeners

    override fun onMetricsClicked() {
        // The unit dialog opens only when the stored preference key maps to a known
        // MeasurementUnit.
        trackEvent(Event.ACCOUNT_MEASUREMENT_UNITS_TAPPED)

        val context = context
        if (context != null) {
            val parentFragmentManager = parentFragmentManager

            val measurementUnit = MeasurementUnit.fromKey(
                Preference.MEASUREMENT_UNIT.getValue(context)
            )

            if (measurementUnit != null) {
                val fragment = UnitSelectorDialogFragment.newInstance(measurementUnit)
                fragment.setListener(this)
                fragment.show(parentFragmentManager, UnitSelectorDialogFragment.TAG)
            }
        }
    }

    //endregion

    override fun onUnitSelected(unit: MeasurementUnit) {
        // Notify objects that reliant on changes in measurement units
        val context = context
        if (context != null) {
            // After saving the unit, notifies the content URI of each Cupboard-registered entity
            // so observers re-query and redisplay values in the new unit.
            Preference.MEASUREMENT_UNIT.setValue(context, unit.key)

            val cupboard = getKoin().get<Cupboard>()
            cupboard.registeredEntities?.forEach {
                context.contentResolver.notifyChange(ContentUri.forEntity(it), null)
            }
        }

        // The presenter is updated even when no context is attached, although then the preference
        // is not saved.
        presenter.setMeasurementUnit(unit)
    }

    override fun onDeleteAccountClicked() {
        settingsActivity.onDeleteAccountSelected();
    }

    // DeletePhoneCallback

    override fun onApiDeletePhoneSuccess(devices: MessageResponse?) {
        // Deleting each old number triggers a resync, so several deletions mean several refetches.
        syncUser()
    }

    override fun onApiDeletePhoneError(
        call: Call<MessageResponse?>?,
        response: Response<MessageResponse?>?
    ) {
        // Errors also resync, so the screen reflects whatever numbers the server actually kept.
        syncUser()
    }

    override fun getTitleResId(): Int {
        return R.string.settings_account_title
    }

    /**
     * Request codes 0 to 5 must stay distinct, since onActivityResult and the delete callback tell
     * results apart only by these values.
     */
    companion object {

        private val TAG = SettingsAccountFragment::class.java.simpleName
        private const val TAG_DIALOG_LOGOUT = "TAG_DIALOG_LOGOUT"

        private const val ARG_USER_ID = "ARG_USER_ID"
        private const val ARG_MENU = "ARG_MENU"

        private const val LOADER_ID_USER = 0
        private const val LOADER_ID_ASSETS = 1

        private const val REQUEST_CODE_LOGOUT = 0
        private const val REQUEST_CODE_EDIT_NAME = 1
        private const val REQUEST_CODE_EDIT_EMAIL = 2
        private const val REQUEST_CODE_EDIT_PHONE = 3

        private const val REQUEST_CODE_CHANGED_PHONE = 4
        private const val REQUEST_CODE_API_DELETE_PHONE = 5

        private const val KEY_NEW_PHONE_NUMBER = "KEY_NEW_PHONE_NUMBER"

        /**
         * Supplies the user id and menu value that onCreate and onCreateView read back.
         */
        fun newInstance(userId: String, menu: Int) = SettingsAccountFragment().apply {
            arguments = newArguments(userId, menu)
        }

        fun newArguments(userId: String, menu: Int) = Bundle().apply {
            putString(ARG_USER_ID, userId)
            putInt(ARG_MENU, menu)
        }
    }
}
