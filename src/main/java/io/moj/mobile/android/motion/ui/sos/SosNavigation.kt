package io.moj.mobile.android.motion.ui.sos

/**
 * Opens the editor of an emergency (SOS) contact, either prefilled from a picked phone contact or
 * for a stored contact.
 */
interface SosNavigation {
    fun onSosContactSelected(name: String, phone: String)
    fun onSosContactSelected(contactId: String)
}
