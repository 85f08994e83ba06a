/*
 * Shows emergency contacts from a loader and refreshes them from the server each time the screen
 * resumes. syncData queues getSosContacts with a persisting callback, and the loader then delivers
 * the stored list to onSosContactsLoaded, which feeds the inner adapter and switches the empty
 * text. Navigation is left to the host activity through SosNavigation: a row tap passes the
 * contact id, and the result of the contact pick passes a name and a phone. If the activity does
 * not implement SosNavigation, these actions do nothing.
 */
package io.moj.mobile.android.motion.ui.settings.sos

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.loader.app.LoaderManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.SosContactsDataPersistingCallback
import io.moj.mobile.android.motion.data.loader.SosContactsLoaderCallbacks
import io.moj.mobile.android.motion.ui.settings.SettingsFragment
import io.moj.mobile.android.motion.ui.sos.SosNavigation
import io.moj.mobile.android.motion.util.extension.app
import io.moj.motion.data.model.sos.SosContact
import org.koin.android.ext.android.getKoin

/**
 * The user's emergency contacts, who get the SOS message about a vehicle. A contact opens its
 * editor; the add button picks a person from the phone's contacts and opens the editor with the
 * person's name and number.
 */
class SettingsSosFragment : SettingsFragment(), SosContactsLoaderCallbacks.Listener {

    private val adapter = SosContactsAdapter()
    private lateinit var emptyTextView: TextView

    override fun getTitleResId(): Int = R.string.settings_sos_title

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_settings_sos, container, false)
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@SettingsSosFragment.adapter
        }
        emptyTextView = view.findViewById(R.id.txt_empty)
        view.findViewById<View>(R.id.btn_add_contact).setOnClickListener { pickContact() }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The loader needs no arguments. initLoader reuses an existing loader with the same id
        // instead of starting a new one.
        LoaderManager.getInstance(this).initLoader(LOADER_ID_CONTACTS, Bundle.EMPTY, SosContactsLoaderCallbacks.newInstance(requireContext(), this))
    }

    override fun onResume() {
        super.onResume()
        // The stored contacts are refreshed from the server; the loader shows the result.
        syncData(REQUEST_CODE_API_GET_CONTACTS)
    }

    override fun syncData(requestCode: Int) {
        when (requestCode) {
            REQUEST_CODE_API_GET_CONTACTS -> {
                // There is no context once the fragment is detached, so no request is made.
                val app = context?.app ?: return
                // The chain is null-safe: with no sfApi the refresh is skipped silently. The
                // callback is built from the application rather than the fragment.
                getKoin().get<MojioClient>().sfApi?.getSosContacts()?.enqueue(SosContactsDataPersistingCallback(app).withDelete(SosContact::class.java))
            }
            else -> super.syncData(requestCode)
        }
    }

    override fun onSosContactsLoaded(sosContacts: List<SosContact>) {
        adapter.setContacts(sosContacts)
        emptyTextView.visibility = if (sosContacts.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun pickContact() {
        // Phone.CONTENT_URI limits the picker to entries with a phone number, so the returned uri
        // points at a phone row with DISPLAY_NAME and NUMBER.
        val intent = Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI)
        // resolveActivity returns null when no app handles the pick; startActivityForResult would
        // then throw ActivityNotFoundException.
        if (intent.resolveActivity(requireContext().packageManager) != null) {
            startActivityForResult(intent, REQUEST_CODE_PICK_CONTACT)
        } else {
            // Without a contacts app the details are typed in.
            (activity as? SosNavigation)?.onSosContactSelected("", "")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes are left to SettingsFragment.
        if (requestCode != REQUEST_CODE_PICK_CONTACT) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        val uri = data?.data
        // A cancelled pick, or a result with no uri, ends without any action.
        if (resultCode != Activity.RESULT_OK || uri == null) return
        val projection = arrayOf(
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
        )
        // use closes the cursor. A null cursor or an empty one leads to no navigation.
        requireContext().contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                // The indexes follow the projection order: 0 is DISPLAY_NAME and 1 is NUMBER. A
                // null column becomes an empty string.
                val name = cursor.getString(0) ?: ""
                val phone = cursor.getString(1) ?: ""
                (activity as? SosNavigation)?.onSosContactSelected(name, phone)
            }
        }
    }

    private fun onContactSelected(contact: SosContact) {
        // A contact without an id cannot be opened for editing, so the tap is ignored.
        val contactId = contact.id ?: return
        (activity as? SosNavigation)?.onSosContactSelected(contactId)
    }

    /**
     * Inner, so that rows can call the fragment's onContactSelected.
     */
    private inner class SosContactsAdapter : RecyclerView.Adapter<SosContactsAdapter.ViewHolder>() {

        private var contacts: List<SosContact> = emptyList()

        /**
         * The whole list is replaced, so every row is rebound.
         */
        fun setContacts(contacts: List<SosContact>) {
            this.contacts = contacts
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_sos_contact, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val contact = contacts[position]
            holder.name.text = contact.name
            holder.phone.text = contact.phoneNumber
            // The listener is set again at each bind because holders are recycled; it captures the
            // contact bound at this position.
            holder.itemView.setOnClickListener { onContactSelected(contact) }
        }

        override fun getItemCount(): Int = contacts.size

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.txt_title)
            val phone: TextView = view.findViewById(R.id.txt_subtitle)
        }
    }

    companion object {
        /**
         * Loader ids and request codes are separate namespaces, which lets 0 be used in both.
         */
        private const val LOADER_ID_CONTACTS = 0
        private const val REQUEST_CODE_API_GET_CONTACTS = 0
        private const val REQUEST_CODE_PICK_CONTACT = 1

        fun newArguments(): Bundle = Bundle()

        fun newInstance(): SettingsSosFragment = SettingsSosFragment().apply { arguments = newArguments() }
    }
}
