package io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document

import android.net.Uri
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.menu.DocumentCurrencyMenuItem
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.menu.DocumentDateMenuItem
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.menu.DocumentMenuItem
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.menu.DocumentPhoneMenuItem
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.menu.DocumentPhotoMenuItem
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.menu.DocumentTextMenuItem
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.menu.DocumentTextResMenuItem
import io.moj.motion.base.core.model.enums.DocumentCategory
import io.moj.motion.base.core.model.enums.root
import io.moj.motion.base.core.model.enums.titleRes
import io.moj.motion.data.model.DocumentType
import io.moj.motion.data.model.glovebox.Document
import java.util.Date

/**
 * The rows a document of [category] shows, filled from [document] (empty for a new one). The photo
 * comes first and the row after it is the document's title.
 */
internal fun documentMenuItems(
    category: DocumentCategory,
    document: Document?,
    imageUri: Uri?,
    vehicleName: String?
): List<DocumentMenuItem> {
    // A newly picked imageUri wins over the stored image, and the stored string is parsed only
    // when no new Uri was given; with neither, the photo row holds a null Uri.
    val photo = DocumentPhotoMenuItem(imageUri ?: document?.imageUri?.let { Uri.parse(it) })
    // Built once because every branch ends with the same notes row.
    val notes = DocumentTextMenuItem(DocumentMenuItemType.NOTES, document?.notes)
    // Branches are tried in order and the first match wins. Insurance and vehicle registration
    // match by equality, receipts by root, and every other category falls through to the generic
    // rows.
    return when {
        category == DocumentCategory.INSURANCE -> listOf(
            photo,
            DocumentTextMenuItem(DocumentMenuItemType.CARRIER, document?.vehicleInsurance?.carrier),
            DocumentTextMenuItem(DocumentMenuItemType.POLICY_NUMBER, document?.vehicleInsurance?.policyNumber),
            DocumentPhoneMenuItem(DocumentMenuItemType.PHONE_NUMBER, document?.vehicleInsurance?.phoneNumber),
            DocumentDateMenuItem(DocumentMenuItemType.EFFECTIVE_DATE, document?.vehicleInsurance?.effectiveDate),
            DocumentDateMenuItem(DocumentMenuItemType.EXPIRATION_DATE, document?.vehicleInsurance?.expirationDate),
            DocumentTextMenuItem(DocumentMenuItemType.VEHICLE, vehicleName),
            notes
        )
        category.root == DocumentCategory.RECEIPT -> listOf(
            photo,
            DocumentTextMenuItem(DocumentMenuItemType.DOCUMENT_NAME, document?.name),
            DocumentTextResMenuItem(DocumentMenuItemType.RECEIPT_TYPE, category.titleRes),
            DocumentTextMenuItem(DocumentMenuItemType.MERCHANT, document?.receipt?.merchant),
            DocumentCurrencyMenuItem(
                DocumentMenuItemType.TOTAL_COST,
                document?.receipt?.cost?.toString(),
                R.string.glovebox_price_format,
                arrayOf("$")
            ),
            DocumentDateMenuItem(DocumentMenuItemType.ISSUE_DATE, document?.receipt?.issueDate),
            DocumentTextMenuItem(DocumentMenuItemType.VEHICLE, vehicleName),
            notes
        )
        category == DocumentCategory.VEHICLE_REGISTRATION -> listOf(
            photo,
            DocumentTextMenuItem(DocumentMenuItemType.DOCUMENT_NAME, document?.name),
            DocumentTextMenuItem(DocumentMenuItemType.ID_NUMBER, document?.vehicleRegistration?.idNumber),
            DocumentCurrencyMenuItem(
                DocumentMenuItemType.FEE,
                document?.vehicleRegistration?.fee?.toString(),
                R.string.glovebox_price_format,
                arrayOf("$")
            ),
            DocumentDateMenuItem(DocumentMenuItemType.ISSUE_DATE, document?.vehicleRegistration?.issueDate),
            DocumentDateMenuItem(DocumentMenuItemType.EXPIRATION_DATE, document?.vehicleRegistration?.expirationDate),
            DocumentTextMenuItem(DocumentMenuItemType.VEHICLE, vehicleName),
            notes
        )
        else -> listOf(
            photo,
            DocumentTextMenuItem(DocumentMenuItemType.DOCUMENT_NAME, document?.name),
            DocumentDateMenuItem(DocumentMenuItemType.DATE_ADDED, document?.createdOn),
            DocumentTextMenuItem(DocumentMenuItemType.VEHICLE, vehicleName),
            notes
        )
    }
}

/**
 * The document the rows describe, for saving. Empty texts count as not entered; a date row without
 * a date keeps the date it shows, today's.
 */
internal fun List<DocumentMenuItem>.toDocument(assetId: String, category: DocumentCategory): Document {
    // Yields null both when no row has this type and when its text is empty or blank; "  " becomes
    // null.
    fun text(type: DocumentMenuItemType): String? =
        firstOrNull { it.type == type }?.text?.takeIf { it.isNotBlank() }

    // The as? cast makes a row of the right type that is not a date row count as missing, so it
    // gives null, not today.
    fun date(type: DocumentMenuItemType): Date? =
        (firstOrNull { it.type == type } as? DocumentDateMenuItem)?.let { it.date ?: Date() }

    // Text that does not parse as a number gives null instead of failing: "12.50" becomes 12.5,
    // but "$5" or "12,50" becomes null.
    fun amount(type: DocumentMenuItemType): Double? = text(type)?.toDoubleOrNull()

    // The sections are chosen by this server type and not by which rows exist. A chosen section
    // whose rows are missing gets null fields, except the receipt type, which always comes from
    // the category.
    val documentType = category.toServerType()
    // Name and notes are read for every category. The generic layout's DATE_ADDED row is never
    // read back, so it has no effect on the saved document.
    return Document(
        assetId = assetId,
        name = text(DocumentMenuItemType.DOCUMENT_NAME),
        documentType = documentType,
        notes = text(DocumentMenuItemType.NOTES),
        vehicleInsurance = if (documentType == DocumentType.VEHICLE_INSURANCE) Document.VehicleInsurance(
            carrier = text(DocumentMenuItemType.CARRIER),
            policyNumber = text(DocumentMenuItemType.POLICY_NUMBER),
            phoneNumber = text(DocumentMenuItemType.PHONE_NUMBER),
            effectiveDate = date(DocumentMenuItemType.EFFECTIVE_DATE),
            expirationDate = date(DocumentMenuItemType.EXPIRATION_DATE)
        ) else null,
        receipt = if (documentType == DocumentType.RECEIPT) Document.Receipt(
            receiptType = category.name,
            merchant = text(DocumentMenuItemType.MERCHANT),
            cost = amount(DocumentMenuItemType.TOTAL_COST),
            issueDate = date(DocumentMenuItemType.ISSUE_DATE)
        ) else null,
        vehicleRegistration = if (documentType == DocumentType.VEHICLE_REGISTRATION) Document.VehicleRegistration(
            idNumber = text(DocumentMenuItemType.ID_NUMBER),
            fee = amount(DocumentMenuItemType.FEE),
            issueDate = date(DocumentMenuItemType.ISSUE_DATE),
            expirationDate = date(DocumentMenuItemType.EXPIRATION_DATE)
        ) else null
    )
}
