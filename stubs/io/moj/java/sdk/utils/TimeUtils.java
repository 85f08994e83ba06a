// Stand-in for the SDK's utils.TimeUtils (the SDK is not available): only what the app calls.
package io.moj.java.sdk.utils;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/** Conversions between epoch milliseconds and the ISO-8601 timestamps the API uses. */
public final class TimeUtils {

    private static final DateTimeFormatter FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private TimeUtils() {
    }

    /**
     * Parses an ISO-8601 timestamp ("2024-05-01T10:15:30Z", with or without fraction, with "Z" or
     * an offset like "+02:00"; without any zone it is read as UTC).
     *
     * @return epoch milliseconds, or null if the text is null, empty or not a timestamp
     */
    public static Long convertTimestampToMillis(String timestamp) {
        if (timestamp == null) {
            return null;
        }
        String text = timestamp.trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return OffsetDateTime.parse(text).toInstant().toEpochMilli();
        } catch (DateTimeParseException ignored) {
            // no offset: try a plain local date-time below
        }
        try {
            return LocalDateTime.parse(text).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (DateTimeParseException ignored) {
            return null;
        }
    }

    /**
     * Formats epoch milliseconds as a UTC timestamp, e.g. "2024-05-01T10:15:30.000Z".
     *
     * @return the timestamp, or null for null
     */
    public static String convertMillisToTimestamp(Long millis) {
        if (millis == null) {
            return null;
        }
        return FORMAT.format(Instant.ofEpochMilli(millis));
    }
}
