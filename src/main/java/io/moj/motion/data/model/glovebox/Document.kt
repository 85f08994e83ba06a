/*
 * Models a glovebox document as Gson reads and writes it, with each property bound to the JSON key
 * in its SerializedName. The outer class holds the fields every document has, and one nested class
 * per typed part holds the rest; documentType says which part applies. Gson matches documentType
 * to a DocumentType constant by name, and an unmatched value gives null. An absent key leaves its
 * property null, so readers must handle null for every field, nested parts included.
 */
package io.moj.motion.data.model.glovebox

import com.google.gson.annotations.SerializedName
import io.moj.motion.data.model.DocumentType
import java.util.Date

/**
 * A glovebox document of a vehicle: a photo of it and the fields of its [documentType]. Only the
 * part matching the type ([vehicleInsurance], [receipt], [driversLicense] or
 * [vehicleRegistration]) is set.
 */
data class Document(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("assetId")
    val assetId: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("documentType")
    val documentType: DocumentType? = null,
    @SerializedName("createdOn")
    val createdOn: Date? = null,
    /**
     * The stored photo of the document, if one was taken.
     */
    @SerializedName("imageUri")
    val imageUri: String? = null,
    @SerializedName("notes")
    val notes: String? = null,
    @SerializedName("vehicleInsurance")
    val vehicleInsurance: VehicleInsurance? = null,
    @SerializedName("receipt")
    val receipt: Receipt? = null,
    @SerializedName("driversLicense")
    val driversLicense: DriversLicense? = null,
    @SerializedName("vehicleRegistration")
    val vehicleRegistration: VehicleRegistration? = null
) {

    /**
     * The insurance part of a VEHICLE_INSURANCE document. Its two dates are read independently, so
     * either can be null while the other is set.
     */
    data class VehicleInsurance(
        @SerializedName("carrier")
        val carrier: String? = null,
        @SerializedName("policyNumber")
        val policyNumber: String? = null,
        @SerializedName("phoneNumber")
        val phoneNumber: String? = null,
        @SerializedName("effectiveDate")
        val effectiveDate: Date? = null,
        @SerializedName("expirationDate")
        val expirationDate: Date? = null
    )

    /**
     * [receiptType] is the receipt subcategory, by its DocumentCategory name (e.g. "GAS").
     */
    data class Receipt(
        @SerializedName("receiptType")
        val receiptType: String? = null,
        @SerializedName("merchant")
        val merchant: String? = null,
        @SerializedName("cost")
        val cost: Double? = null,
        @SerializedName("issueDate")
        val issueDate: Date? = null
    )

    /**
     * The licence part of a DRIVERS_LICENSE document. Its idNumber key is the same as in
     * VehicleRegistration, but the two never clash because each sits under its own object key.
     */
    data class DriversLicense(
        @SerializedName("licenseClass")
        val licenseClass: String? = null,
        @SerializedName("idNumber")
        val idNumber: String? = null,
        @SerializedName("expirationDate")
        val expirationDate: Date? = null
    )

    /**
     * The registration part of a VEHICLE_REGISTRATION document. A missing fee reads as null, not
     * 0.0, so readers must tell "no fee given" apart from a zero fee.
     */
    data class VehicleRegistration(
        @SerializedName("licensePlate")
        val licensePlate: String? = null,
        @SerializedName("idNumber")
        val idNumber: String? = null,
        @SerializedName("fee")
        val fee: Double? = null,
        @SerializedName("issueDate")
        val issueDate: Date? = null,
        @SerializedName("expirationDate")
        val expirationDate: Date? = null
    )
}
