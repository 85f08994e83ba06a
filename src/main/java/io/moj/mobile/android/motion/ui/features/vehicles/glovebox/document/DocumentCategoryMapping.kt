package io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document

import io.moj.motion.base.core.model.enums.DocumentCategory
import io.moj.motion.data.model.DocumentType
import io.moj.motion.data.model.glovebox.Document

/**
 * The server document type that holds documents of this category. Receipt subcategories are all
 * stored as receipts; vehicle registrations have a type of their own, and every other document is
 * stored under OTHER.
 */
fun DocumentCategory.toServerType(): DocumentType = when (this) {
    DocumentCategory.INSURANCE -> DocumentType.VEHICLE_INSURANCE
    DocumentCategory.RECEIPT,
    DocumentCategory.GAS,
    DocumentCategory.PARKING,
    DocumentCategory.MAINTENANCE,
    DocumentCategory.ROADSIDE_ASSISTANCE,
    DocumentCategory.OTHER_RECEIPT -> DocumentType.RECEIPT
    DocumentCategory.VEHICLE_REGISTRATION -> DocumentType.VEHICLE_REGISTRATION
    DocumentCategory.OTHER,
    DocumentCategory.OTHER_DOCUMENT -> DocumentType.OTHER
}

/**
 * The category this document is shown under. A receipt takes the subcategory stored with it;
 * when the document says nothing more specific, [parentCategory] (the list it was opened from) is
 * used.
 */
fun Document.category(parentCategory: DocumentCategory): DocumentCategory = when (documentType) {
    DocumentType.VEHICLE_INSURANCE -> DocumentCategory.INSURANCE
    DocumentType.VEHICLE_REGISTRATION -> DocumentCategory.VEHICLE_REGISTRATION
    DocumentType.RECEIPT -> receipt?.receiptType
        ?.let { type -> DocumentCategory.values().firstOrNull { it.name == type } }
        ?: parentCategory
    else -> parentCategory
}
