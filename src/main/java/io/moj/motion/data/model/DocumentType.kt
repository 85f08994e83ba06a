package io.moj.motion.data.model

/**
 * The kinds of document the server stores for a vehicle. [serverKey] is the name the server uses
 * for the type, in requests that filter documents by type.
 */
enum class DocumentType(val serverKey: String) {
    VEHICLE_INSURANCE("VEHICLE_INSURANCE"),
    RECEIPT("RECEIPT"),
    DRIVERS_LICENSE("DRIVERS_LICENSE"),
    VEHICLE_REGISTRATION("VEHICLE_REGISTRATION"),
    OTHER("OTHER"),
    TIRE_SCAN("TIRE_SCAN")
}
