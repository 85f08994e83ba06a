package io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document

/**
 * The rows a document screen can show. Each document type uses a subset of them, in the order the
 * screen lists them.
 */
enum class DocumentMenuItemType {
    PHOTO,
    CARRIER,
    POLICY_NUMBER,
    PHONE_NUMBER,
    EFFECTIVE_DATE,
    EXPIRATION_DATE,
    DOCUMENT_NAME,
    RECEIPT_TYPE,
    MERCHANT,
    TOTAL_COST,
    ISSUE_DATE,
    VEHICLE,
    DATE_ADDED,
    ID_NUMBER,
    FEE,
    NOTES
}
