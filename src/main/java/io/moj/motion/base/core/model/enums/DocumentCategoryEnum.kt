package io.moj.motion.base.core.model.enums

/**
 * The glovebox document categories. The root categories (no [parent]) are listed on the glovebox
 * screen; the others are their subcategories. Documents store a category by ordinal, so new
 * constants go at the end.
 */
enum class DocumentCategory(val parent: DocumentCategory? = null) {
    INSURANCE,
    RECEIPT,
    GAS(RECEIPT),
    PARKING(RECEIPT),
    MAINTENANCE(RECEIPT),
    ROADSIDE_ASSISTANCE(RECEIPT),
    OTHER_RECEIPT(RECEIPT),
    OTHER,
    VEHICLE_REGISTRATION(OTHER),
    OTHER_DOCUMENT(OTHER);

    companion object
}
