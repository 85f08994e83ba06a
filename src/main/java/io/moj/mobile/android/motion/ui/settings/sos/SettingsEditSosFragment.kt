/*
 * Edits one emergency contact. Whether a contact id is in the arguments decides between add and
 * edit mode for the title, the delete button, the loader and the API call made. In edit mode a
 * loader fills the fields on first creation; in add mode the fields start from the name and phone
 * arguments. Save and delete go through syncData, which queues a Retrofit call. ResultCallback
 * hands its outcome to onRequestDone, which pops back on success or shows a retry error carrying
 * the same request code.
 */
package io.moj.mobile.android.motion.ui.settings.sos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.loader.app.LoaderManager
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.loader.SosContactLoaderCallbacks
import io.moj.mobile.android.motion.ui.settings.SettingsFragment
import io.moj.motion.data.model.sos.SosContact
import org.koin.android.ext.android.getKoin
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Adds an emergency contact (prefilled with a name and number) or edits or deletes a stored one.
 * The list screen before it refreshes the contacts when it shows again.
 */
class SettingsEditSosFragment : SettingsFragment(), SosContactLoaderCallbacks.Listener {

    private var contactId: String? = null
    private lateinit var nameEditText: EditText
    private lateinit var phoneEditText: EditText

    override fun getTitleResId(): Int =
        if (contactId == null) R.string.settings_sos_add_title else R.string.settings_sos_edit_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read here so that onCreateView and onActivityCreated can rely on it; null means a new
        // contact.
        contactId = arguments?.getString(ARG_CONTACT_ID)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_settings_edit_sos, container, false)
        nameEditText = view.findViewById(R.id.edit_name)
        phoneEditText = view.findViewById(R.id.edit_phone)
        // Prefilled only on first creation, because after recreation the EditTexts restore what
        // the user typed and this would overwrite it.
        if (savedInstanceState == null) {
            nameEditText.setText(arguments?.getString(ARG_NAME))
            phoneEditText.setText(arguments?.getString(ARG_PHONE))
        }
        view.findViewById<View>(R.id.btn_save).setOnClickListener { syncData(REQUEST_CODE_API_SAVE) }
        view.findViewById<View>(R.id.btn_delete).apply {
            // Only a stored contact can be deleted.
            visibility = if (contactId != null) View.VISIBLE else View.GONE
            setOnClickListener { syncData(REQUEST_CODE_API_DELETE) }
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The local copy lets the mutable nullable field be smart-cast to String for newArguments.
        val contactId = contactId
        // The contact is loaded only on first creation, so a restored screen keeps the user's
        // edits.
        if (contactId != null && savedInstanceState == null) {
            LoaderManager.getInstance(this).initLoader(
                LOADER_ID_CONTACT,
                SosContactLoaderCallbacks.newArguments(contactId),
                SosContactLoaderCallbacks.newInstance(requireContext(), this)
            )
        }
    }

    override fun onSosContactLoaded(sosContact: SosContact?) {
        // A null contact leaves the fields unchanged.
        sosContact ?: return
        nameEditText.setText(sosContact.name)
        phoneEditText.setText(sosContact.phoneNumber)
    }

    override fun syncData(requestCode: Int) {
        // Without an sfApi nothing is sent and no progress dialog appears.
        val sfApi = getKoin().get<MojioClient>().sfApi ?: return
        when (requestCode) {
            REQUEST_CODE_API_SAVE -> {
                // The values are trimmed, so a field holding only spaces counts as empty and is
                // rejected below.
                val name = nameEditText.text.toString().trim()
                val phone = phoneEditText.text.toString().trim()
                if (name.isEmpty()) {
                    nameEditText.error = getString(R.string.settings_sos_error_name)
                    return
                }
                if (phone.isEmpty()) {
                    phoneEditText.error = getString(R.string.settings_sos_error_phone)
                    return
                }
                dialogHelper?.showProgress(R.string.saving)
                // The contact carries contactId, which is null when adding.
                val contact = SosContact(contactId, name, phone)
                // Copied into a val so the null check smart-casts it for updateSosContact.
                val id = contactId
                val call = if (id == null) sfApi.addSosContact(contact) else sfApi.updateSosContact(id, contact)
                call.enqueue(ResultCallback(requestCode))
            }
            REQUEST_CODE_API_DELETE -> {
                // A new contact has nothing to delete; the button is also hidden in that case.
                val id = contactId ?: return
                dialogHelper?.showProgress(R.string.deleting)
                sfApi.deleteSosContact(id).enqueue(ResultCallback(requestCode))
            }
            else -> super.syncData(requestCode)
        }
    }

    private fun onRequestDone(requestCode: Int, success: Boolean) {
        // The callback can arrive after the fragment is detached; the result is then dropped so
        // that dialogHelper and parentFragmentManager are not used.
        if (!isAdded) return
        if (success) {
            dialogHelper?.dismissProgress()
            // Popping returns to the previous screen.
            parentFragmentManager.popBackStack()
        } else {
            dialogHelper?.showRetryError(true, requestCode)
        }
    }

    /**
     * Generic, so one class serves each call type. Only a 2xx response (isSuccessful) counts as
     * success, and a network failure counts as failure.
     */
    private inner class ResultCallback<T>(private val requestCode: Int) : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) = onRequestDone(requestCode, response.isSuccessful)
        override fun onFailure(call: Call<T>, t: Throwable) = onRequestDone(requestCode, false)
    }

    companion object {
        private const val ARG_CONTACT_ID = "ARG_CONTACT_ID"
        private const val ARG_NAME = "ARG_NAME"
        private const val ARG_PHONE = "ARG_PHONE"
        private const val LOADER_ID_CONTACT = 0
        /**
         * These request codes go to syncData and showRetryError; the loader id is a separate
         * namespace, so sharing 0 with it does no harm.
         */
        private const val REQUEST_CODE_API_SAVE = 0
        private const val REQUEST_CODE_API_DELETE = 1

        /**
         * Add mode: there is no contact id, and the fields start with the given name and phone.
         */
        fun newInstance(name: String, phone: String): SettingsEditSosFragment {
            return SettingsEditSosFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_NAME, name)
                    putString(ARG_PHONE, phone)
                }
            }
        }

        /**
         * Edit mode: only the id is passed, and the loader fills the fields.
         */
        fun newInstance(contactId: String): SettingsEditSosFragment {
            return SettingsEditSosFragment().apply {
                arguments = Bundle().apply { putString(ARG_CONTACT_ID, contactId) }
            }
        }
    }
}
