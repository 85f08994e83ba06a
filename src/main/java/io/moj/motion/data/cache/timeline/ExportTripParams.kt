/*
 * Holds the parameters of a trip export request, which Gson turns into JSON under the given keys.
 * The no-argument constructor leaves every field null except displayInMetric, which is true. The
 * full constructor sets every field and also works out the zone's current UTC offset as
 * "+hh:mm:00". With no zone, the offset is "0" and the zone id is null.
 */
package io.moj.motion.data.cache.timeline

import com.google.gson.annotations.SerializedName

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class ExportTripParams {
    @SerializedName("displayInMetric")
    private var displayInMetric: Boolean? = true

    @SerializedName("timeZoneIdentifier")
    private var timeZoneIdentifier: String? = null

    @SerializedName("timeOffset")
    private var timeOffset: String? = null

    @SerializedName("startDate")
    private var startDate: String? = null

    @SerializedName("endDate")
    private var endDate: String? = null

    @SerializedName("vehicles")
    private var vehicles: List<String>? = null

    @SerializedName("format")
    private var format: String? = null

    @SerializedName("tags")
    private var tags: List<String>? = null

    constructor()

    constructor(timeZone: TimeZone?, startDate: String?, endDate: String?, tags: List<String>?,
                vehicles: List<String>?, format: String = "Pdf", displayInMetric: Boolean = true) {
        // The offset is read at the present instant, so a zone with daylight saving gives
        // different values across the year.
        var offset: String? = "0"
        if (timeZone != null) {
            val cal = Calendar.getInstance(timeZone)
            val sdf = SimpleDateFormat("Z", Locale.US)
            // Pattern "Z" yields sign plus four digits, e.g. "-0800", which is split into "-08"
            // and "00" to give "-08:00:00".
            val zone = sdf.format(cal.time)
            // "+hhmm" becomes "+hh:mm:00"
            offset = "${zone.substring(0,3)}:${zone.substring(3,5)}:00" ?: offset
        }
        this.timeZoneIdentifier = timeZone?.id
        this.timeOffset = offset
        this.startDate = startDate
        this.endDate = endDate
        this.vehicles = vehicles
        this.format = format
        this.displayInMetric = displayInMetric
        this.tags = tags
    }
}
