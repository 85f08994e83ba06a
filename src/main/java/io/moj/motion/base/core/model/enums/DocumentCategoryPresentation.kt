/*
 * Maps each DocumentCategory to Android string and drawable resource ids and resolves them to text
 * through a Context. title and titleScreen both format their resource with titleResArgs.
 * titleScreenRes falls back to titleRes, and subcategoryName falls back to titleScreen.
 * descriptionRes covers only three categories.
 */
package io.moj.motion.base.core.model.enums

import android.content.Context
import io.moj.motion.base.R

/*
    Document category string rules:

    `title` uses the category title resource.
    `titleScreen` uses the screen title resource, falling back to the title resource.
    `subcategoryName` uses the other-document subcategory string for OTHER / OTHER_DOCUMENT
    and the screen title for all other categories.
 */

val DocumentCategory.titleRes: Int
    get() = when (this) {
        // This when has no else branch, so it must name every DocumentCategory value, and a new
        // enum value will not compile until it gets a title here.
        DocumentCategory.INSURANCE -> R.string.glovebox_category_title_insurance
        DocumentCategory.RECEIPT -> R.string.glovebox_category_title_receipt
        DocumentCategory.GAS -> R.string.glovebox_receipt_gas
        DocumentCategory.PARKING -> R.string.glovebox_receipt_parking
        DocumentCategory.MAINTENANCE -> R.string.glovebox_receipt_maintenance
        DocumentCategory.ROADSIDE_ASSISTANCE -> R.string.glovebox_receipt_roadside_assistance
        DocumentCategory.OTHER_RECEIPT -> R.string.glovebox_receipt_other
        DocumentCategory.OTHER -> R.string.glovebox_category_title_other_document
        DocumentCategory.VEHICLE_REGISTRATION -> R.string.glovebox_other_vehicle_registration
        DocumentCategory.OTHER_DOCUMENT -> R.string.glovebox_other_other
    }

/**
 * Resolves each id in titleResArgs to a string and spreads the results as format args. With the
 * current empty array, this is a plain getString of titleRes.
 */
fun DocumentCategory.title(context: Context) =
    context.getString(titleRes, *titleResArgs.map { context.getString(it) }.toTypedArray())

/**
 * Only INSURANCE and VEHICLE_REGISTRATION reach the else branch, so their screen title uses the
 * same resource as titleRes.
 */
val DocumentCategory.titleScreenRes: Int
    get() = when (this) {
        DocumentCategory.RECEIPT -> R.string.glovebox_category_title_receipt_alt
        DocumentCategory.OTHER, DocumentCategory.OTHER_DOCUMENT -> R.string.glovebox_category_title_other_document_alt
        DocumentCategory.GAS -> R.string.glovebox_receipt_title_gas
        DocumentCategory.PARKING -> R.string.glovebox_receipt_title_parking
        DocumentCategory.MAINTENANCE -> R.string.glovebox_receipt_title_maintenance
        DocumentCategory.OTHER_RECEIPT -> R.string.glovebox_receipt_title_general
        DocumentCategory.ROADSIDE_ASSISTANCE -> R.string.glovebox_receipt_title_roadside_assistance
        else -> titleRes
    }

fun DocumentCategory.titleScreen(context: Context) =
    context.getString(titleScreenRes, *titleResArgs.map { context.getString(it) }.toTypedArray())

fun DocumentCategory.subcategoryScreenTitle(): Int = when (this) {
    DocumentCategory.RECEIPT -> R.string.glovebox_select_subcategory_type_title
    else -> R.string.glovebox_select_subcategory_type_title
}

fun DocumentCategory.subcategoryName(context: Context) = when(this) {
    // Both OTHER values get a fixed string. Every other category shows its titleScreen text, so
    // GAS, for example, gives glovebox_receipt_title_gas.
    DocumentCategory.OTHER, DocumentCategory.OTHER_DOCUMENT -> context.getString(R.string.glovebox_subcategory_title_other_document)
    else -> titleScreen(context)
}

val DocumentCategory.iconRes: Int
    get() = when (this) {
        DocumentCategory.INSURANCE -> R.drawable.ic_glovebox_document_insurance
        DocumentCategory.RECEIPT, DocumentCategory.OTHER_RECEIPT -> R.drawable.ic_receipt_black_24dp
        DocumentCategory.GAS -> R.drawable.ic_glovebox_receipt_gas
        DocumentCategory.PARKING -> R.drawable.ic_glovebox_receipt_parking
        DocumentCategory.MAINTENANCE -> R.drawable.ic_glovebox_receipt_maintenance
        DocumentCategory.ROADSIDE_ASSISTANCE -> R.drawable.ic_glovebox_receipt_roadside_assistance
        DocumentCategory.VEHICLE_REGISTRATION -> R.drawable.ic_car
        DocumentCategory.OTHER, DocumentCategory.OTHER_DOCUMENT -> R.drawable.ic_description_black_24dp
    }

val DocumentCategory.descriptionRes: Int
    get() = when (this) {
        DocumentCategory.INSURANCE -> R.string.glovebox_description_insurance
        DocumentCategory.RECEIPT -> R.string.glovebox_description_receipts
        DocumentCategory.OTHER -> R.string.glovebox_description_other_docs
        else -> {
            // Reading this for any value except INSURANCE, RECEIPT or OTHER throws
            // IllegalStateException, so callers must limit it to those three.
            error("Missing description for [$name] document category")
        }
    }

val DocumentCategory.accessibilityAddDocumentTitleRes: Int
    get() = when {
        this == DocumentCategory.INSURANCE -> R.string.accessibility_glovebox_add_button_insurance_title
        // Matches RECEIPT or a direct child of RECEIPT. Deeper descendants and every other
        // category except INSURANCE get the generic document title.
        this == DocumentCategory.RECEIPT || this.parent == DocumentCategory.RECEIPT -> R.string.accessibility_glovebox_add_button_receipt_title
        else -> R.string.accessibility_glovebox_add_button_document_title
    }

/**
 * Builds a new empty array on each read, so title and titleScreen pass no format arguments.
 */
val DocumentCategory.titleResArgs: IntArray
    get() = intArrayOf()
