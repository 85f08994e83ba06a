package io.moj.mobile.android.motion.ui.features.vehicles.glovebox.list

import android.content.Context
import androidx.annotation.StringRes
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.category
import io.moj.motion.base.core.model.enums.DocumentCategory
import io.moj.motion.base.core.model.enums.getIconRes
import io.moj.motion.data.model.DocumentType
import io.moj.motion.data.model.glovebox.Document
import java.text.SimpleDateFormat
import java.util.Date

data class DocumentListItem(
    val document: Document,
    val assetName: String,
    val isSelected: Boolean = false,
) {

    fun icon(parentCategory: DocumentCategory): Int {
        return document.category(parentCategory).getIconRes()
    }

    val documentName: String? get() {
        return when {
            // A carrier that is non-null but empty still wins over the document name, and
            // getDocumentNameVisibility then hides the name.
            document.vehicleInsurance?.carrier != null -> {
                document.vehicleInsurance?.carrier
            }
            else -> {
                document.name
            }
        }
    }

    val documentNameVisibility: Boolean get() {
        // Null and empty names both count as hidden.
        return documentName?.isNotEmpty() == true
    }

    fun getCost(): String {
        // The result uses the default locale, so 12.5 becomes "12.50", or "12,50" where a comma is
        // the decimal separator.
        val cost: Number = document.receipt?.cost ?: 0
        return String.format("%.2f", cost)
    }

    @StringRes
    private fun getCostFormatResId(): Int = R.string.glovebox_price_format

    @StringRes
    private fun getAddedDateFormatResId(): Int = R.string.glovebox_date_added_format

    fun formattedAddedDate(context: Context, dateFormat: SimpleDateFormat): String {
        // getAddedDate can be null, so callers should check getDateVisibility before calling this.
        return context.getString(getAddedDateFormatResId(), dateFormat.format(getAddedDate()))
    }

    fun formattedCost(context: Context): String {
        // The formatted cost and the currency symbol must stay in the order the string resource's
        // placeholders expect.
        return context.getString(getCostFormatResId(), getCost(), "$")
    }

    /**
     * This subtitle's text differs according to the current Document's DocumentType.
     * The possible values are explained in each case of the when
     * */
    fun getSubtitle(context: Context): String? {
        return when (document.documentType) {
            // The subtitle is the Insurance policy number, or null if no insurance was added.
            DocumentType.VEHICLE_INSURANCE -> document.vehicleInsurance?.policyNumber

            // The subtitle is the Receipt cost, or hyphen if no cost was added.
            DocumentType.RECEIPT -> if (document.receipt?.cost != null) {
                formattedCost(context)
            } else {
                "-"
            }

            // The subtitle is the Driver's license class, or null if no class was added.
            DocumentType.DRIVERS_LICENSE -> document.driversLicense?.licenseClass

            // The subtitle is the Vehicle registration's license plate.
            // If it's missing or blank, the assigned Asset's name is shown.
            DocumentType.VEHICLE_REGISTRATION -> document.vehicleRegistration?.licensePlate.run {
                // A blank plate such as "  " falls back to the asset name, the same as a missing
                // one.
                if (isNullOrBlank()) {
                    assetName
                } else {
                    this
                }
            }

            // For all other or missing document types, the subtitle is the name of this document's asset
            else -> assetName
        }
    }

    val dateVisibility: Boolean get() {
        return getAddedDate() != null
    }

    fun getAddedDate(): Date? {
        return document.createdOn
    }

    companion object {
        /**
         * This pattern gives the full month name, a two-digit day and a four-digit year.
         */
        const val ADDED_DATE_FORMAT = "MMMM dd, yyyy"
    }
}
