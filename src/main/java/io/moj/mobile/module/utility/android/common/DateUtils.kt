package io.moj.mobile.module.utility.android.common

import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.DateTimeFormatter

object DateUtils {
    /*
      parseStringDateToUTC:
        Parses the date with the given pattern and returns the start of that day in UTC.
      @Params:
         dateString - eg: "2009-09-15"
         format - eg: "yyyy-MM-dd"
      Return: UTC formatted String
        eg: "2009-09-15T00:00:00Z"
    */
    fun parseStringDateToUTC(dateString: String, format: String): String {
        // ofPattern throws on an invalid pattern, and parse throws DateTimeParseException when the
        // text doesn't match it.
        val formatter = DateTimeFormatter.ofPattern(format)
        val localDate = LocalDate.parse(dateString, formatter)
        // Midnight is taken in UTC, not the device zone; Instant.toString gives ISO-8601 ending in
        // Z.
        return localDate.atStartOfDay().toInstant(ZoneOffset.UTC).toString()
    }
}
