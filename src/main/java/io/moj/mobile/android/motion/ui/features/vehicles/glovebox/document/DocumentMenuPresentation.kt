/*
 * Supplies the labels, icons and placeholders shown for each glovebox document menu item, with
 * separate variants for edit mode and display mode. Titles and icons are chosen from the item's
 * type. The display functions override only a few types and hand every other type to the matching
 * edit function, so changing an edit title or edit icon also changes what display mode shows for
 * those types. Placeholders are chosen from the item's runtime subclass, not from its type.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document

import android.content.Context
import android.content.res.Resources
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.menu.DocumentMenuItem
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.menu.DocumentPhotoMenuItem
import io.moj.motion.base.core.model.enums.DocumentCategory
import io.moj.motion.base.core.model.enums.getIconRes
import java.util.Currency
import java.util.Locale

/**
 * PHOTO yields null, so the result is a nullable String. The when has no else branch, so each new
 * DocumentMenuItemType needs a branch here and in editIconRes.
 */
internal fun DocumentMenuItem.getEditTitle(context: Context) = when (type) {
    DocumentMenuItemType.PHOTO -> null
    DocumentMenuItemType.CARRIER -> context.getString(R.string.glovebox_carrier)
    DocumentMenuItemType.POLICY_NUMBER -> context.getString(R.string.glovebox_policy_number)
    DocumentMenuItemType.PHONE_NUMBER -> context.getString(R.string.glovebox_phone_number)
    DocumentMenuItemType.EFFECTIVE_DATE -> context.getString(R.string.glovebox_effective)
    DocumentMenuItemType.EXPIRATION_DATE -> context.getString(R.string.glovebox_expiration)
    DocumentMenuItemType.DOCUMENT_NAME -> context.getString(R.string.glovebox_document_name)
    DocumentMenuItemType.RECEIPT_TYPE -> context.getString(R.string.glovebox_document_type)
    DocumentMenuItemType.MERCHANT -> context.getString(R.string.glovebox_merchant)
    // The currency symbol comes from the default locale at each call. Currency.getInstance throws
    // IllegalArgumentException when the locale's country is not a supported ISO 3166 code, and "$"
    // is used in that case.
    DocumentMenuItemType.TOTAL_COST -> context.getString(
        R.string.glovebox_total_cost,
        try { Currency.getInstance(Locale.getDefault()).symbol } catch (e: IllegalArgumentException) { "$" }
    )

    DocumentMenuItemType.ISSUE_DATE -> context.getString(R.string.glovebox_date)
    DocumentMenuItemType.VEHICLE -> context.getString(R.string.glovebox_vehicle)
    DocumentMenuItemType.DATE_ADDED -> context.getString(R.string.glovebox_date_added)
    DocumentMenuItemType.ID_NUMBER -> context.getString(R.string.glovebox_id_number)
    // Uses the same default-locale symbol lookup and "$" fallback as TOTAL_COST.
    DocumentMenuItemType.FEE -> context.getString(
        R.string.glovebox_fee,
        try { Currency.getInstance(Locale.getDefault()).symbol } catch (e: IllegalArgumentException) { "$" }
    )

    DocumentMenuItemType.NOTES -> context.getString(R.string.glovebox_notes)
}

/**
 * Only TOTAL_COST, POLICY_NUMBER, PHONE_NUMBER and ID_NUMBER are listed here, and ID_NUMBER gets
 * the same string as its edit title. Every other type, including PHOTO (null), goes to
 * getEditTitle.
 */
internal fun DocumentMenuItem.getDisplayTitle(context: Context) = when (type) {
    DocumentMenuItemType.TOTAL_COST -> context.getString(R.string.glovebox_cost)
    DocumentMenuItemType.POLICY_NUMBER -> context.getString(R.string.glovebox_policy_number_sharp)
    DocumentMenuItemType.PHONE_NUMBER -> context.getString(R.string.glovebox_contact)
    DocumentMenuItemType.ID_NUMBER -> context.getString(R.string.glovebox_id_number)
    else -> getEditTitle(context)
}

/**
 * Only RECEIPT_TYPE, DATE_ADDED and VEHICLE report false; PHOTO and all other types report true.
 */
internal fun DocumentMenuItem.isEditable() = when (type) {
    DocumentMenuItemType.RECEIPT_TYPE,
    DocumentMenuItemType.DATE_ADDED,
    DocumentMenuItemType.VEHICLE -> false

    else -> true
}

/**
 * PHOTO returns Resources.ID_NULL (0) to mean no icon. DOCUMENT_NAME is the only type whose icon
 * depends on the category argument.
 */
@DrawableRes
internal fun DocumentMenuItem.editIconRes(
    category: DocumentCategory
): Int = when (type) {
    DocumentMenuItemType.PHOTO -> Resources.ID_NULL
    DocumentMenuItemType.CARRIER -> R.drawable.ic_glovebox_document_insurance
    DocumentMenuItemType.POLICY_NUMBER,
    DocumentMenuItemType.ID_NUMBER -> R.drawable.ic_glovebox_license_plate_number

    DocumentMenuItemType.PHONE_NUMBER -> R.drawable.ic_phone_black_24dp
    DocumentMenuItemType.EFFECTIVE_DATE,
    DocumentMenuItemType.EXPIRATION_DATE,
    DocumentMenuItemType.ISSUE_DATE,
    DocumentMenuItemType.DATE_ADDED -> R.drawable.ic_date_range_black_24dp

    DocumentMenuItemType.DOCUMENT_NAME -> category.getIconRes()
    DocumentMenuItemType.RECEIPT_TYPE -> R.drawable.ic_glovebox_receipt_type
    DocumentMenuItemType.MERCHANT -> R.drawable.ic_glovebox_receipt_merchant
    DocumentMenuItemType.TOTAL_COST,
    DocumentMenuItemType.FEE -> R.drawable.ic_glovebox_receipt_total

    DocumentMenuItemType.VEHICLE -> R.drawable.ic_glovebox_document_vehicle_registration
    DocumentMenuItemType.NOTES -> R.drawable.ic_glovebox_receipt_notes
}

/**
 * CARRIER maps to the same drawable as in editIconRes, so display icons currently equal edit icons
 * for every type.
 */
@DrawableRes
internal fun DocumentMenuItem.displayIconRes(category: DocumentCategory): Int = when (type) {
    DocumentMenuItemType.CARRIER -> R.drawable.ic_glovebox_document_insurance
    else -> editIconRes(category)
}

/**
 * DocumentPhotoMenuItem gets ID_NULL; every other subclass gets the "no data" string, whatever its
 * type.
 */
@StringRes
internal fun DocumentMenuItem.getEditPlaceholder(): Int = when (this) {
    is DocumentPhotoMenuItem -> Resources.ID_NULL
    else -> R.string.glovebox_no_data
}

/**
 * Returns the same result as getEditPlaceholder for every item.
 */
@StringRes
internal fun DocumentMenuItem.getDisplayPlaceholder(): Int = when (this) {
    is DocumentPhotoMenuItem -> Resources.ID_NULL
    else -> R.string.glovebox_no_data
}
