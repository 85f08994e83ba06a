/*
 * Room entity holding one logged network call: its request, response, caller names and round-trip
 * time.
 */
package io.moj.motion.data.cache.logging

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Two calls logged with the same timestamp share a primary key. Body lines are stored through
 * Converters as comma-joined text, so a line that contains a comma reads back as two lines.
 */
@Entity
data class NetworkLog(
    @PrimaryKey
    var timestamp: Long = 0,
    @ColumnInfo(name = "screen_name")
    var screenName: String? = null,
    @ColumnInfo(name = "method_name")
    var methodName: String? = null,
    @ColumnInfo(name = "request")
    var request: String? = null,
    @ColumnInfo(name = "request_headers")
    var requestHeaders: String? = null,
    @ColumnInfo(name = "response_code")
    var code: Int = 0,
    @ColumnInfo(name = "response")
    var response: String? = null,
    @ColumnInfo(name = "roundtrip_time")
    var roundTripTimeInMs: Long = 0,
    @ColumnInfo(name = "logBody")
    var body: List<String>? = null
)
