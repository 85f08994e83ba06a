/*
 * Turns a Trip into the text, visibility and score gauges of the trip overview and trip detail
 * screens, and styles the trip filter chips and date labels. Layouts call these static adapters
 * through binding attributes, and most adapters do nothing when the trip is null. The stat
 * adapters compare a type string with the stats_type_* resource strings, so the title, subtitle
 * and visibility adapters for one type must use matching conditions. Each stat call builds a
 * UnitConversionManager from the view's context to choose units. Feature flags read from the
 * Context decide which speed, efficiency and score views appear. Two private span helpers then
 * shrink the unit text to 80% size.
 */
package io.moj.motion.timeline.view.bindingadapter

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.format.DateUtils
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.TextView

import androidx.databinding.BindingAdapter

import com.hookedonplay.decoviewlib.DecoView

import io.moj.java.sdk.math.UnitConverter
import io.moj.java.sdk.model.Trip
import io.moj.java.sdk.model.enums.DistanceUnit
import io.moj.java.sdk.model.enums.FuelEfficiencyUnit
import io.moj.java.sdk.model.enums.ScoreErrorReason
import io.moj.java.sdk.model.enums.SpeedUnit
import io.moj.mobile.module.utility.android.extension.visible
import io.moj.mobile.module.utility.android.validation.SanityUtils
import io.moj.motion.base.helper.isFuelEfficiencyEnabled
import io.moj.motion.base.helper.showAverageSpeedOnTripDetails
import io.moj.motion.base.helper.supportDriverScoring
import io.moj.motion.base.helper.supportNewTripDetails
import io.moj.motion.base.util.ContentUtils
import io.moj.mobile.android.motion.util.LocationUtils
import io.moj.motion.base.util.UnitConversionManager
import io.moj.motion.base.util.getAverageSpeed
import io.moj.motion.base.util.getConvertedDistance
import io.moj.motion.base.widget.GaugeView
import io.moj.motion.timeline.R
import io.moj.motion.timeline.extension.formatAddressForTimeline

import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt
import kotlin.math.roundToLong

import org.joda.time.DateTime
import org.joda.time.Duration

object TripOverviewBindingAdapter {

    @JvmStatic
    @BindingAdapter("tripOverview_date")
    fun setDate(textView: TextView, trip: Trip?) {
        // A null trip leaves the current text in place; ContentUtils.formatTripDate formats the
        // start timestamp.
        trip?.let { textView.text = ContentUtils.formatTripDate(textView.context, it.startTimestamp) }
    }

    @JvmStatic
    @BindingAdapter("tripOverview_startAddress")
    fun setOverviewFromAddress(textView: TextView, trip: Trip?) {

        trip?.let {

            // The elvis only catches a null in the chain, so a formatted address that comes back
            // empty is not replaced by LocationUtils.formatAddress and falls through to the
            // unknown-address check below.
            val fromAddress = it.startLocation?.address?.formattedAddress?.formatAddressForTimeline()
                ?: LocationUtils.formatAddress(it.startLocation)


            // TextUtils.isEmpty is true for both null and "", so either result shows the localized
            // unknown-address string.
            textView.text = if (TextUtils.isEmpty(fromAddress))
                textView.context.getString(R.string.vehicle_trip_details_unknown_address)
             else
                fromAddress

        }
    }

    @JvmStatic
    @BindingAdapter("tripOverview_endAddress")
    fun setOverviewToAddress(textView: TextView, trip: Trip?) {

        trip?.let {

            // Same resolution as the start address, applied to the end location.
            val toAddress = it.endLocation?.address?.formattedAddress?.formatAddressForTimeline()
                ?: LocationUtils.formatAddress(it.endLocation)

            textView.text = if (TextUtils.isEmpty(toAddress))
                textView.context.getString(R.string.vehicle_trip_details_unknown_address)
             else toAddress
        }
    }

	@JvmStatic
	@BindingAdapter("tripOverview_startTime")
	fun overviewStartTime(textView: TextView, trip: Trip?) {
		trip?.let {
			// A trip that is not completed, or that has no end timestamp, gets only the clock
			// time, because there is no end day to compare with.
			if (it.endTimestamp == null || !SanityUtils.isTrue(it.completed)) {
				textView.text = DateUtils.formatDateTime(textView.context, it.startTimestamp, DateUtils.FORMAT_SHOW_TIME)
			} else {
				val startTime = DateTime(it.startTimestamp)
				val endTime = DateTime(it.endTimestamp)
				// Joda day-of-year decides the format: when start and end share it, only the time
				// is shown. A trip from 23:40 to 00:15 the next day shows the date as well.
				if (startTime.dayOfYear == endTime.dayOfYear) {
					textView.text = DateUtils.formatDateTime(textView.context, it.startTimestamp, DateUtils.FORMAT_SHOW_TIME)
				} else {
					textView.text = DateUtils.formatDateTime(textView.context, it.startTimestamp, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME)
				}
			}
		}
	}

    @JvmStatic
    @BindingAdapter(
        value = ["tripOverview_statTitleItem", "tripOverview_statTitleType"],
        requireAll = false
    )
    /**
     * The first branch whose resource string equals type writes a value-plus-unit string. An early
     * return leaves the existing text untouched, and a type that matches no branch changes
     * nothing. For most types, setStatVisibility hides the container under the same condition that
     * causes the early return here.
     */
    fun setStatTitle(textView: TextView, trip: Trip?, type: String) {

        val resources = textView.resources
        val context = textView.context

        when {
            trip != null && type == resources.getString(R.string.stats_type_distance) -> {
                // A converted distance of 0 means nothing was recorded, so the text is not
                // written; setStatVisibility hides the container in that case.
                val unitManager = UnitConversionManager(textView.context)
                val distance = trip.getConvertedDistance(unitManager)
                if (distance == 0f) return
                val value = ContentUtils.roundForSignificance(distance, 3)
                // Miles use the dedicated short-miles string, and every other unit uses the label
                // that ContentUtils.getLabel returns.
                val unitUsed =
                    if (unitManager.distanceUnit == DistanceUnit.MILES) resources.getString(R.string.miles_short) else resources.getString(
                        ContentUtils.getLabel(unitManager.distanceUnit)
                    )
                val distanceFormatted =
                    resources.getString(R.string.vehicle_trip_details_distance_format, value, unitUsed)
                // adjustUnitTextSize shrinks everything from the first space, so the distance
                // format must put a space between the number and the unit.
                textView.text = distanceFormatted.adjustUnitTextSize()
            }


            trip != null && type == resources.getString(R.string.stats_type_duration) -> {

                // Trip Duration
                if (trip.duration == null || trip.duration == 0L) return

                // Joda's Duration.toPeriod fills only hours, minutes, seconds and millis, so a
                // 26-hour trip keeps hours = 26 and does not roll over into days.
                val duration = Duration(trip.duration).toPeriod()

                val hours = duration.hours.toLong()
                val minutes = duration.minutes.toLong()
                val seconds = duration.seconds.toLong()

                val value: String
                val unitUsed: String

                // Trips of an hour or more show hours and minutes, and seconds are dropped: 1 h 40
                // min 50 s gives hours 1, minutes 40.
                if (hours > 0) {
                    // Timers > 1 hour:  (e.g. 1 hr, 40 min)
                    value = resources.getString(R.string.vehicle_trip_details_hour_min_format, hours, minutes)
                    unitUsed = ""
                } else {
                    // conversions below account for rounding
                    val tripMinConv = minutes + seconds / 60.0.toFloat()
                    // For 59 min 30 s, tripMinConv is 59.5, Math.round gives 60, and the label
                    // becomes one hour and zero minutes, so it never reads 60 minutes.
                    if (Math.round(tripMinConv) == 60) {
                        // 59.5 minutes or more: round up to 1 hour
                        value = resources.getString(R.string.vehicle_trip_details_hour_min_format, 1, 0)
                        unitUsed = ""
                    } else {
                        // Timers <1 hour with at least one minute (e.g. 3 min, 6 min)
                        if (minutes > 0) {
                            // Rounds to the nearest minute: 12.67 becomes 13, and 3 min 20 s
                            // (3.33) becomes 3.
                            val roundedMin = tripMinConv.roundToLong()
                            value =
                                resources.getString(R.string.vehicle_trip_details_min_format, roundedMin)
                            unitUsed = resources.getString(R.string.minute)
                        } else {
                            // Timers under 1 minute (e.g. 13 sec)
                            value = resources.getString(R.string.vehicle_trip_details_sec_format, seconds)
                            unitUsed = resources.getString(R.string.second)
                        }
                    }
                }

                // unitUsed stays empty in the hour forms because the hour-minute format string
                // already carries its own units.
                val durationString = resources.getString(R.string.vehicle_trip_details_duration_format, value, unitUsed)

                // Uses the letter-run helper instead of adjustUnitTextSize, because the hour form
                // has units between two numbers and each unit run must shrink on its own.
                textView.text = durationString.adjustUnitTextSizeForDuration()


            }

            trip != null && type == resources.getString(R.string.stats_type_avgspeed) -> {
                val unitManager = UnitConversionManager(textView.context)
                // The overview shows either the average speed (flag off) or the max speed branch
                // (flag on). The two _detail types below reverse that flag test.
                val avgSpeed = trip.getAverageSpeed(unitManager)
                if (context.showAverageSpeedOnTripDetails() || avgSpeed == 0f) return
                // Math.round on a Float returns an Int, so 42.5 becomes 43 and 42.4 becomes 42.
                val value = Math.round(avgSpeed).toString()
                val unitLabel = resources.getString(ContentUtils.getLabel(unitManager.speedUnit))
                val speedUnitFormatted = resources.getString(R.string.vehicle_trip_details_speed_format, value, unitLabel)
                textView.text = speedUnitFormatted.adjustUnitTextSize()
            }

            trip != null && type == resources.getString(R.string.stats_type_maxspeed) -> {
                val unitManager = UnitConversionManager(textView.context)
                // Checks for null before convert is reached, so unitManager.convert always gets a
                // max speed.
                if (!context.showAverageSpeedOnTripDetails() || SanityUtils.isNull(trip.maxSpeed)) return
                // unitManager converts the stored measurement into the user's speed unit before
                // rounding.
                val maxSpeed = unitManager.convert(trip.maxSpeed)
                val value = Math.round(maxSpeed).toString()
                val unitLabel = resources.getString(ContentUtils.getLabel(unitManager.speedUnit))
                val speedUnitFormatted = resources.getString(R.string.vehicle_trip_details_speed_format, value, unitLabel)
                textView.text = speedUnitFormatted.adjustUnitTextSize()
            }

            trip != null && type == resources.getString(R.string.stats_type_avgspeed_detail) -> {
                val unitManager = UnitConversionManager(textView.context)
                val avgSpeed = trip.getAverageSpeed(unitManager)
                // The detail variant of the average speed is written only when the flag is on,
                // which is the opposite of the plain avgspeed type.
                if (!context.showAverageSpeedOnTripDetails() || avgSpeed == 0f) return
                val value = Math.round(avgSpeed).toString()
                val unitLabel = resources.getString(ContentUtils.getLabel(unitManager.speedUnit))
                val speedUnitFormatted = resources.getString(R.string.vehicle_trip_details_speed_format, value, unitLabel)
                textView.text = speedUnitFormatted.adjustUnitTextSize()
            }

            trip != null && type == resources.getString(R.string.stats_type_maxspeed_detail) -> {
                val unitManager = UnitConversionManager(textView.context)
                // The detail variant of the max speed is written only when the flag is off, which
                // is the opposite of the plain maxspeed type.
                if (context.showAverageSpeedOnTripDetails() || SanityUtils.isNull(trip.maxSpeed)) return
                val maxSpeed = unitManager.convert(trip.maxSpeed)
                val value = Math.round(maxSpeed).toString()
                val unitLabel = resources.getString(ContentUtils.getLabel(unitManager.speedUnit))
                val speedUnitFormatted = resources.getString(R.string.vehicle_trip_details_speed_format, value, unitLabel)
                textView.text = speedUnitFormatted.adjustUnitTextSize()
            }

            trip != null && type == resources.getString(R.string.stats_type_efficiency) -> {
                val unitManager = UnitConversionManager(textView.context)
                // The value is skipped when the fuel-efficiency feature is off for this context or
                // the trip has no efficiency measurement.
                if (context.isFuelEfficiencyEnabled().not() || SanityUtils.isNull(trip.fuelEfficiency)
                ) return
                // MPG is shown as a whole number and every other unit with one decimal: 23.47 MPG
                // gives "23", and 8.46 in another unit gives "8.5".
                val numDecimals = if (unitManager.fuelEfficiencyUnit == FuelEfficiencyUnit.MPG) 0 else 1
                // Builds "%.0f" or "%.1f" and formats with the default locale, so the decimal
                // separator follows the device: 8.46 becomes "8,5" where a comma is used.
                val valueStr = String.format(Locale.getDefault(), "%." + numDecimals + "f", unitManager.convert(trip.fuelEfficiency))
                val unitLabel = resources.getString(ContentUtils.getLabel(unitManager.fuelEfficiencyUnit))
                val fuelEfficiencyFormatted = resources.getString(R.string.vehicle_trip_details_efficiency_format, valueStr, unitLabel)
                textView.text = fuelEfficiencyFormatted.adjustUnitTextSize()
            }

            trip != null && type == resources.getString(R.string.stats_type_idle_mins) -> {
                // Adds up each idle event's baseValue, rounded to a Long, and an event without a
                // baseValue adds 0. The Duration below reads the sum as milliseconds, and an empty
                // list shows 0 minutes.
                var idleTimeMille = 0L
                for (idleEvent in trip.idleEvents) {
                    idleTimeMille += idleEvent.idleState.duration.baseValue?.roundToLong() ?: 0L
                }
                val idleDuration = Duration(idleTimeMille).toPeriod()
                // toStandardMinutes keeps only whole minutes: 150000 ms (2.5 min) shows "2".
                textView.text = "${idleDuration.toStandardMinutes().minutes} ${resources.getString(R.string.minute)}"
            }

            trip != null && type == resources.getString(R.string.stats_type_harsh_brakes) -> {
                // A null harsh-deceleration count shows "0", not an empty text.
                textView.text = (trip.harshDecelCount?.toString() ?: 0.toString())
            }

            trip != null && type == resources.getString(R.string.stats_type_accels) -> {
                textView.text = trip.harshAcclCount?.toString() ?: 0.toString()
            }

            trip != null && type == resources.getString(R.string.stats_type_max_rpm) -> {
                // Skips the value when the RPM measurement is absent, matching the max_rpm
                // visibility branch.
                if (SanityUtils.isMeasurementNull(trip.maxRPM)) return
                // Prefers the measurement's baseValue and falls back to its raw value.
                val maxRPM = trip.maxRPM.baseValue ?: trip.maxRPM.value
                val unitManager = UnitConversionManager(textView.context)
                // The unit name comes from UnitConversionManager.rpmUnitName, not from
                // ContentUtils.getLabel.
                val maxRPMFormatted = resources.getString(
                    R.string.vehicle_trip_details_rpm_format,
                    Math.round(maxRPM).toString(),
                    unitManager.rpmUnitName
                )
                textView.text = maxRPMFormatted.adjustUnitTextSize()
            }
        }

    }

    @JvmStatic
    @BindingAdapter(
        value = ["tripOverview_statSubTitleItem", "tripOverview_statSubTitleType"],
        requireAll = false
    )
    /**
     * Writes the plain caption under each overview stat. It checks no flags and no values, so it
     * depends on setStatVisibility to hide captions for stats that have no data.
     */
    fun setStatSubTitle(textView: TextView, trip: Trip?, type: String) {
        val resources = textView.resources
        when {

            trip != null && type == resources.getString(R.string.stats_type_distance) -> {
                textView.text = (resources.getString(R.string.vehicle_trip_details_distance_label))
            }

            trip != null && type == resources.getString(R.string.stats_type_duration) -> {
                textView.text = resources.getString(R.string.vehicle_trip_details_duration_label)

            }

            // The avgspeed and avgspeed_detail types share one caption, and so do the two max
            // speed types; they differ only in which flag state shows them.
            trip != null && type == resources.getString(R.string.stats_type_avgspeed) -> {
                textView.text = resources.getString(R.string.vehicle_trip_details_driving_avg_speed_label)
            }

            trip != null && type == resources.getString(R.string.stats_type_maxspeed) -> {
                textView.text = resources.getString(R.string.vehicle_trip_details_max_speed_label)
            }

            trip != null && type == resources.getString(R.string.stats_type_avgspeed_detail) -> {
                textView.text = resources.getString(R.string.vehicle_trip_details_driving_avg_speed_label)
            }

            trip != null && type == resources.getString(R.string.stats_type_maxspeed_detail) -> {
                textView.text = resources.getString(R.string.vehicle_trip_details_max_speed_label)
            }

            trip != null && type == resources.getString(R.string.stats_type_efficiency) -> {
                textView.text = resources.getString(R.string.vehicle_trip_details_driving_efficiency_label)
            }

            trip != null && type == resources.getString(R.string.stats_type_idle_mins) -> {
                textView.text = resources.getString(R.string.vehicle_trip_details_driving_idling_label)
            }

            trip != null && type == resources.getString(R.string.stats_type_accels) -> {
                textView.text = resources.getString(R.string.vehicle_trip_details_driving_rapid_accels_label)
            }

            trip != null && type == resources.getString(R.string.stats_type_harsh_brakes) -> {
                textView.text = resources.getString(R.string.vehicle_trip_details_driving_harsh_brakes_label)
            }

            trip != null && type == resources.getString(R.string.stats_type_max_rpm) -> {
                textView.text = resources.getString(R.string.vehicle_trip_details_driving_stats_max_rpm)
            }
        }
    }

    @JvmStatic
    @BindingAdapter(
        value = ["tripOverview_statContainerVisibility", "tripOverview_statContainerType"],
        requireAll = false
    )
    /**
     * The idle, accels and harsh brakes types have no branch here, so their containers keep
     * whatever visibility the layout sets.
     */
    fun setStatVisibility(
        view: View,
        trip: Trip?,
        type: String = ""
    ) {
        val resources = view.resources
        val context = view.context
        val unitManager = UnitConversionManager(view.context)

        when {
            trip != null && type == resources.getString(R.string.stats_type_distance) -> {
                // Hidden under the same zero-distance test that makes setStatTitle skip the value.
                view.visible(trip.getConvertedDistance(unitManager) != 0.0f)
            }

            trip != null && type == resources.getString(R.string.stats_type_duration) -> {
                // Trip Duration
                view.visibility = if (trip.duration == null || trip.duration == 0L) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }

            trip != null && type == resources.getString(R.string.stats_type_avgspeed) -> {
                val avgSpeed = trip.getAverageSpeed(unitManager)
                // Mirrors the avgspeed title: hidden when the flag is on or the average is 0.
                view.visibility = if (context.showAverageSpeedOnTripDetails() || avgSpeed == 0f) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }

            trip != null && type == resources.getString(R.string.stats_type_maxspeed) -> {
                // Mirrors the maxspeed title: hidden when the flag is off or the max speed is
                // null.
                view.visibility = if (!context.showAverageSpeedOnTripDetails() || SanityUtils.isNull(trip.maxSpeed)) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }

            trip != null && type == resources.getString(R.string.stats_type_avgspeed_detail) -> {
                val avgSpeedDetail = trip.getAverageSpeed(unitManager)
                view.visibility = if (!context.showAverageSpeedOnTripDetails() && avgSpeedDetail != 0f) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }

            trip != null && type == resources.getString(R.string.stats_type_maxspeed_detail) -> {
                view.visibility = if (context.showAverageSpeedOnTripDetails() && !SanityUtils.isNull(trip.maxSpeed)) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }

            trip != null && type == resources.getString(R.string.stats_type_efficiency) -> {
                // Uses the same feature-flag and null test as the efficiency title.
                view.visibility = if (context.isFuelEfficiencyEnabled().not() || SanityUtils.isNull(trip.fuelEfficiency)) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }

            trip != null && type == resources.getString(R.string.stats_type_max_rpm) -> {
                // Shown only when the RPM measurement is present, which is the same test that
                // guards the RPM title.
                view.visible(SanityUtils.isMeasurementNull(trip.maxRPM).not())
            }
        }
    }


    @JvmStatic
    @BindingAdapter(value = ["tripOverView_endTime"])
    fun overviewEndTime(textView: TextView, trip: Trip?) {
        // A null trip leaves both the text and the visibility as they are.
        trip?.let {
            if (it.endTimestamp == null || !SanityUtils.isTrue(it.completed)) {
                // Clears the text as well as hiding it, so no earlier end time remains behind the
                // hidden view.
                textView.text = ""
                textView.visibility = View.GONE
            } else {

                val startTime = DateTime(it.startTimestamp)
                val endTime = DateTime(it.endTimestamp)

                // Uses the same day-of-year rule as overviewStartTime, so the start and end labels
                // use matching formats.
                if (startTime.dayOfYear == endTime.dayOfYear) {
                    textView.text = DateUtils.formatDateTime(textView.context, it.endTimestamp, DateUtils.FORMAT_SHOW_TIME)
                } else {
                    textView.text = DateUtils.formatDateTime(textView.context, it.endTimestamp, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME)
                }
                textView.visibility = View.VISIBLE
            }
        }
    }

    @JvmStatic
    @BindingAdapter(
        value = ["tripDetail_statSubTitleTypeVisibility"],
        requireAll = false
    )
    /**
     * Handles only the efficiency type and shows the view exactly when fuel efficiency is enabled;
     * any other type leaves the visibility unchanged.
     */
    fun setDetailStatItemVisibility(
        view: View,
        type: String?
    ) {
        val resources = view.resources
        when {
            type == resources.getString(R.string.stats_type_efficiency) -> {
                view.context?.let { view.visible(it.isFuelEfficiencyEnabled()) }
            }
        }
    }

    @JvmStatic
    @BindingAdapter(
        value = ["tripDetail_statSubTitleItem", "tripDetail_statSubTitleType"],
        requireAll = false
    )
    /**
     * Detail-screen captions: unlike setStatSubTitle, several types also carry their unit, while
     * setDetailStatTitle writes only the bare number.
     */
    fun setDetailStatSubTitle(textView: TextView, trip: Trip?, type: String) {
        val resources = textView.resources
        val unitManager = UnitConversionManager(textView.context)

        when {
            trip != null && type == resources.getString(R.string.stats_type_distance) -> {
                // Any unit other than miles is labelled km. The label is lowercased with the
                // default locale and appended in parentheses after the distance caption.
                val distanceUnitUsed = if (unitManager.distanceUnit == DistanceUnit.MILES)
                    resources.getString(R.string.miles).lowercase(Locale.getDefault()) else resources.getString(R.string.km).lowercase(Locale.getDefault())
                textView.text = resources.getString(R.string.vehicle_trip_details_distance_label) + " (${distanceUnitUsed})"
            }

            trip != null && type == resources.getString(R.string.stats_type_duration) -> {
                val duration = Duration(trip.duration).toPeriod()
                val hourMinuteLabel = resources.getString(R.string.trip_details_hour_minute_label)

                // DateUtils.HOUR_IN_MILLIS / 1000 - 1 is 3599, so a duration of 3600 seconds or
                // more picks the hour-minute label.
                val durationTitleString = if (duration.toStandardSeconds().seconds > DateUtils.HOUR_IN_MILLIS / 1000 - 1) {
                    "${resources.getString(R.string.vehicle_trip_details_duration_label)} (${hourMinuteLabel})"
                } else {
                    val minutesTitle = resources.getString(R.string.minute)
                    "${resources.getString(R.string.vehicle_trip_details_duration_label)} (${minutesTitle})"
                }

                textView.text = durationTitleString
                textView.text = resources.getString(R.string.vehicle_trip_details_duration_label)

            }

            trip != null && type == resources.getString(R.string.stats_type_avgspeed) -> {
                // Only km/h maps to the kmph string, and every other speed unit falls back to mph.
                val speedUnitText = if (unitManager.speedUnit == SpeedUnit.KILOMETERS_PER_HOUR)
                    resources.getString(R.string.kmph) else resources.getString(R.string.mph)
                textView.text = resources.getString(
                    R.string.trip_details_label_format,
                    resources.getString(R.string.driver_scoring_avg_spd), speedUnitText
                )
            }

            trip != null && type == resources.getString(R.string.stats_type_maxspeed) -> {
                val speedUnitText = if (unitManager.speedUnit == SpeedUnit.KILOMETERS_PER_HOUR)
                    resources.getString(R.string.kmph) else resources.getString(R.string.mph)
                textView.text = resources.getString(
                    R.string.trip_details_label_format,
                    resources.getString(R.string.driver_scoring_max_spd), speedUnitText
                )
            }

            trip != null && type == resources.getString(R.string.stats_type_avgspeed_detail) -> {
                textView.text = resources.getString(R.string.vehicle_trip_details_driving_avg_speed_label)
            }

            trip != null && type == resources.getString(R.string.stats_type_maxspeed_detail) -> {
                textView.text = resources.getString(R.string.vehicle_trip_details_max_speed_label)
            }

            // The caption is the efficiency label followed by the unit label that
            // ContentUtils.getLabel returns for the user's fuel-efficiency unit.
            trip != null && type == resources.getString(R.string.stats_type_efficiency) -> {
                textView.text = resources.getString(
                    R.string.trip_details_label_format,
                    resources.getString(R.string.vehicle_trip_details_driving_efficiency_label),
                    resources.getString(ContentUtils.getLabel(unitManager.fuelEfficiencyUnit))
                )
            }

            trip != null && type == resources.getString(R.string.stats_type_idle_mins) -> {
                textView.text = resources.getString(R.string.vehicle_trip_details_driving_idling_label)
            }

            trip != null && type == resources.getString(R.string.stats_type_accels) -> {
                textView.text = resources.getString(R.string.vehicle_trip_details_driving_rapid_accels_label)
            }

            trip != null && type == resources.getString(R.string.stats_type_harsh_brakes) -> {
                textView.text = resources.getString(R.string.vehicle_trip_details_driving_harsh_brakes_label)
            }

            trip != null && type == resources.getString(R.string.stats_type_max_rpm) -> {
                textView.text = resources.getString(R.string.vehicle_trip_details_driving_stats_max_rpm)
            }
        }
    }

    @JvmStatic
    @BindingAdapter(
        value = ["tripDetail_statTitleItem", "tripDetail_statTitleType"],
        requireAll = false
    )
    /**
     * Writes the detail screen's bare numbers. Units come from setDetailStatSubTitle, and there is
     * no zero-distance early return like the overview title has.
     */
    fun setDetailStatTitle(textView: TextView, trip: Trip?, type: String) {
        val resources = textView.resources
        val unitManager = UnitConversionManager(textView.context)

        when {
            trip != null && type == resources.getString(R.string.stats_type_distance) -> {
                // The distance is converted into the user's unit and then passed to
                // ContentUtils.roundForSignificance with 3.
                val distance = trip.getConvertedDistance(unitManager)
                textView.text = ContentUtils.roundForSignificance(distance, 3)
            }

            trip != null && type == resources.getString(R.string.stats_type_duration) -> {

                val duration = Duration(trip.duration).toPeriod()
                val hours = duration.hours.toLong()
                val durationTitleString: String

                // Durations of 3600 seconds or more use the hour-minute format, with seconds
                // dropped.
                if (duration.toStandardSeconds().seconds > DateUtils.HOUR_IN_MILLIS / 1000 - 1) {
                    val minutes = duration.minutes.toLong()
                    durationTitleString = resources.getString(R.string.vehicle_trip_details_hour_min_format, hours, minutes)
                } else {
                    // Below an hour, hours is 0, so this is minutes plus seconds/60. Example: 12
                    // min 40 s gives 12.67, which rounds to 13, and then the short minutes suffix
                    // is appended. A duration of 59 min 40 s rounds to 60 here.
                    val minutes = duration.minutes + TimeUnit.HOURS.toMinutes(hours) + duration.seconds.toLong() / 60.0.toFloat()

                    val unrounded = resources.getString(R.string.vehicle_trip_details_min_format, minutes.roundToInt().toLong())
                    val rounded = unrounded + resources.getString(R.string.minutes_short)

                    durationTitleString = rounded
                }

                textView.text = durationTitleString

            }

            trip != null && type == resources.getString(R.string.stats_type_avgspeed) -> {
                textView.text = trip.getAverageSpeed(unitManager).roundToInt().toString()
            }

            trip != null && type == resources.getString(R.string.stats_type_maxspeed) -> {

                // When the trip's max speed is already in the user's unit, its value is used as
                // is. Otherwise the distance converter scales it, since mph and km/h relate like
                // miles and km: a stored 100 read as mph shows about 161 for a km/h user. Every
                // branch ends in roundToInt, and a null max speed gives 0.
                textView.text = when {
                    unitManager.speedUnit == trip.maxSpeed?.speedUnit -> {
                        trip.maxSpeed?.value ?: 0f
                    }

                    unitManager.speedUnit == SpeedUnit.KILOMETERS_PER_HOUR -> {
                        // In this branch the stored value is read as mph, because the user wants
                        // km/h and the stored unit did not match.
                        val converter: UnitConverter = DistanceUnit.MILES.convertTo(DistanceUnit.KILOMETERS)
                        converter.convert(trip.maxSpeed?.value ?: 0f)
                    }

                    unitManager.speedUnit == SpeedUnit.MILES_PER_HOUR -> {
                        val converter: UnitConverter = DistanceUnit.KILOMETERS.convertTo(DistanceUnit.MILES)
                        converter.convert(trip.maxSpeed?.value ?: 0f)
                    }

                    else -> {
                        trip.maxSpeed?.value ?: 0f
                    }

                }.roundToInt().toString()

            }

            trip != null && type == resources.getString(R.string.stats_type_avgspeed_detail) -> {
                textView.text = resources.getString(R.string.vehicle_trip_details_driving_avg_speed_label)
            }

            trip != null && type == resources.getString(R.string.stats_type_maxspeed_detail) -> {
                textView.text = resources.getString(R.string.vehicle_trip_details_max_speed_label)
            }

            trip != null && type == resources.getString(R.string.stats_type_efficiency) -> {
                // Uses the same decimal rule and locale formatting as the overview efficiency
                // value.
                val fuelEff = if (unitManager.fuelEfficiencyUnit == FuelEfficiencyUnit.MPG) {
                    0
                } else {
                    1
                }
                val formatted = String.format(Locale.getDefault(), "%." + fuelEff + "f", unitManager.convert(trip.fuelEfficiency))
                textView.text = formatted
            }

            trip != null && type == resources.getString(R.string.stats_type_idle_mins) -> {
                textView.text = resources.getString(R.string.vehicle_trip_details_driving_idling_label)
            }

            trip != null && type == resources.getString(R.string.stats_type_accels) -> {
                textView.text = resources.getString(R.string.vehicle_trip_details_driving_rapid_accels_label)
            }

            trip != null && type == resources.getString(R.string.stats_type_harsh_brakes) -> {
                textView.text = resources.getString(R.string.vehicle_trip_details_driving_harsh_brakes_label)
            }

            trip != null && type == resources.getString(R.string.stats_type_max_rpm) -> {
                // Skips the value when the RPM measurement is absent; otherwise the raw value goes
                // through ContentUtils.roundForSignificance with 1.
                if (SanityUtils.isMeasurementNull(trip.maxRPM)) return
                textView.text = ContentUtils.roundForSignificance(trip.maxRPM.value, 1)
            }
        }

    }

    @JvmStatic
    @BindingAdapter(
        value = ["tripDetail_driverScoreValue"],
        requireAll = false
    )
    fun setDetailDriverScoreValue(textView: TextView, trip: Trip?) {
        trip?.let {
            if (it.driverScore != null) {
                // driverScore is a fraction; multiplying by 100 and calling toInt truncates, so
                // 0.876 shows 87.
                textView.text = (it.driverScore.times(100)).toInt().toString()
            } else {
                // With no score, the number is hidden, and setDetailDriverNoScore shows the
                // explanation text instead.
                textView.visibility = View.GONE
            }
        }
    }

    @JvmStatic
    @BindingAdapter(
        value = ["tripDetail_driverScoreLabel"],
        requireAll = false
    )
    fun setDetailDriverScoreLabel(textView: TextView, trip: Trip?) {
        trip?.let {
            // The label is visible exactly when the score is present, matching
            // setDetailDriverScoreValue.
            textView.visibility = if (it.driverScore != null) View.VISIBLE else View.GONE
        }
    }

    @JvmStatic
    @BindingAdapter(
        value = ["tripDetail_driverNoScore"],
        requireAll = false
    )
    fun setDetailDriverNoScore(textView: TextView, trip: Trip?) {
        trip?.let {
            if (it.driverScore == null) {
                textView.visibility = View.VISIBLE
                // A null error reason is treated as NONE, which falls into the generic message of
                // getScoreErrorMessage.
                val scoreInfoStatementString = getScoreErrorMessage(textView.context, it.scoreErrorReason ?: ScoreErrorReason.NONE)
                textView.text = scoreInfoStatementString
            } else {
                textView.visibility = View.GONE
            }
        }
    }


    /**
     * The two short-trip reasons join the short title and the reason on two lines with ":\n";
     * every other reason, NONE included, gives the generic not-available string.
     */
    fun getScoreErrorMessage(context: Context, error: ScoreErrorReason): String {
        return when (error) {
            ScoreErrorReason.NOT_ENOUGH_DATA_POINTS, ScoreErrorReason.DISTANCE_TOO_SHORT -> {
                context.getString(R.string.trip_driver_score_not_available_short) + ":\n" +
                        context.getString(R.string.trip_driver_score_not_available_reason_trip_too_short)
            }
            else -> {
                context.getString(R.string.trip_driver_score_not_available)
            }
        }
    }

    @JvmStatic
    @BindingAdapter(
        value = ["tripDetail_driverScore"],
        requireAll = false
    )
    fun setDetailDriverScore(view: DecoView, trip: Trip?) {
        val resources = view.resources
        trip?.let {
            if (it.driverScore != null) {
                // Fills the gauge's driver-score slot with the score times 100 and passes null for
                // the average-score slot, which setDetailAvgDriverScore fills instead.
                GaugeView.setupGaugeView(view, view, (it.driverScore.times(100)).toInt(), null)
            } else {
                GaugeView.setupGaugeViewNoDriverScore(resources, view)
            }
        }
    }

    @JvmStatic
    @BindingAdapter(
        value = ["tripDetail_driverScoreVisibility"],
        requireAll = false
    )
    /**
     * Visible only when the trip has some scoring info and the context supports driver scoring.
     * The driver score group and the road score adapters below use the same rule, so a change to
     * one should be made to all three.
     */
    fun setDetailDriverScoreVisibility(view: View, trip: Trip?) {
        trip?.let {
            val infoVisible = if (trip.isAnyScoringInfoAvailable()) {
                view.context.supportDriverScoring()
            } else {
                false
            }
            view.visibility = if (infoVisible) View.VISIBLE else View.GONE
        }
    }

    @JvmStatic
    @BindingAdapter(
        value = ["tripDetail_driverScoreGroupVisibility"],
        requireAll = false
    )
    fun setDetailDriverScoreGroupVisibility(driverScoreGroup: View, trip: Trip?) {
        trip?.let {
            val isAvailable = if (trip.isAnyScoringInfoAvailable()) {
                driverScoreGroup.context.supportDriverScoring()
            } else {
                false
            }
            driverScoreGroup.visibility = if (isAvailable) View.VISIBLE else View.GONE
        }
    }

    @JvmStatic
    @BindingAdapter(
        value = ["tripDetail_roadScoreVisibility"],
        requireAll = false
    )
    fun setDetailRoadScoreVisibility(view: View, trip: Trip?) {
        trip?.let {
            val isAvailable = if (trip.isAnyScoringInfoAvailable()) {
                view.context.supportDriverScoring()
            } else {
                false
            }
            view.visibility = if (isAvailable) View.VISIBLE else View.GONE
        }
    }

    @JvmStatic
    @BindingAdapter(
        value = ["tripDetail_infractionsVisibility"],
        requireAll = false
    )
    fun setDetailInfractionsVisibility(view: View, trip: Trip?) {
        val context = view.context
        trip?.let {

            // Scoring data plus scoring support shows the infractions at once and returns.
            if (trip.isDriverScoringAvailable() && context.supportDriverScoring()) {
                view.visibility = View.VISIBLE
                return@setDetailInfractionsVisibility
            }

            // Otherwise the view is also shown when new trip details are supported, or when
            // scoring is supported even though the trip has no score. When none of these hold, the
            // visibility is left as it is.
            if (context.supportNewTripDetails() || trip.isDriverScoringAvailable().not() && context.supportDriverScoring()) {
                view.visibility = View.VISIBLE
            }
        }
    }

    /**
     * && binds tighter than ||, so this is true when driverScore is present, or when
     * averageDriverScore is present and above 0. An average of 0 counts as no score.
     */
    private fun Trip.isDriverScoringAvailable() = driverScore != null || averageDriverScore != null && averageDriverScore > 0f


    private fun Trip.isAnyScoringInfoAvailable(): Boolean {
        // A trip with no score but a reason other than NONE still counts, so the score area can
        // show why the score is missing.
        return isDriverScoringAvailable() || this.scoreErrorReason != null && this.scoreErrorReason != ScoreErrorReason.NONE
    }


    @JvmStatic
    @BindingAdapter(
        value = ["tripDetail_avgDriverScoreValue"],
        requireAll = false
    )
    fun setDetailAvgDriverScoreValue(textView: TextView, trip: Trip?) {
        trip?.let {
            if (it.averageDriverScore != null) {
                // Same scaling as the driver score: an average of 0.5 shows 50, with the fraction
                // truncated.
                textView.text = (it.averageDriverScore * 100).toInt().toString()
            } else {
                textView.visibility = View.GONE
            }
        }
    }

    @JvmStatic
    @BindingAdapter(
        value = ["tripDetail_avgDriverScoreLabel"],
        requireAll = false
    )
    fun setDetailAvgDriverScoreLabel(textView: TextView, trip: Trip?) {
        trip?.let {
            textView.visibility = if (it.averageDriverScore != null) View.VISIBLE else View.GONE
        }
    }

    @JvmStatic
    @BindingAdapter(
        value = ["tripDetail_avgDriverNoScore"],
        requireAll = false
    )
    fun setDetailAvgDriverNoScore(textView: TextView, trip: Trip?) {
        trip?.let {
            // The no-average text is shown exactly when the average is null, which is the opposite
            // of the average label.
            if (it.averageDriverScore == null) {
                textView.visibility = View.VISIBLE
            } else {
                textView.visibility = View.GONE
            }
        }
    }

    @JvmStatic
    @BindingAdapter(
        value = ["tripDetail_avgDriverScore"],
        requireAll = false
    )
    fun setDetailAvgDriverScore(view: DecoView, trip: Trip?) {
        val resources = view.resources
        trip?.let {
            if (it.averageDriverScore != null) {
                // Passes the average, scaled to an integer, in the second gauge slot, with the
                // driver-score slot null.
                GaugeView.setupGaugeView(view, view, null, (it.averageDriverScore.times(100)).toInt())
            } else {
                GaugeView.setupGaugeViewNoDriverScore(resources, view)
            }
        }
    }


    @JvmStatic
    @BindingAdapter("tripFilter_privateTag")
    fun setupPrivateTag(textView: TextView, filterList: ArrayList<String>) {
        // Bold and selected when the list contains the literal "personal" key, plain and
        // unselected otherwise; the selected state lets selector backgrounds mark the chip.
        if (filterList.contains("personal").not()) {
            textView.typeface = Typeface.DEFAULT
            textView.isSelected = false
        } else {
            textView.typeface = Typeface.DEFAULT_BOLD
            textView.isSelected = true
        }
    }

    @JvmStatic
    @BindingAdapter("tripFilter_commuteTag")
    fun setupCommuteTag(textView: TextView, filterList: ArrayList<String>) {
        // Same styling rule as the private tag, keyed on "commute".
        if (filterList.contains("commute").not()) {
            textView.typeface = Typeface.DEFAULT
            textView.isSelected = false
        } else {
            textView.typeface = Typeface.DEFAULT_BOLD
            textView.isSelected = true
        }
    }

    @JvmStatic
    @BindingAdapter("tripFilter_businessTag")
    fun setupBusinessTag(textView: TextView, filterList: ArrayList<String>) {
        // Same styling rule as the private tag, keyed on "business".
        if (filterList.contains("business").not()) {
            textView.typeface = Typeface.DEFAULT
            textView.isSelected = false
        } else {
            textView.typeface = Typeface.DEFAULT_BOLD
            textView.isSelected = true
        }
    }


    @JvmStatic
    @BindingAdapter("tripFilter_startDate")
    fun setupStartDate(textView: TextView, startDate: Long?) {
        val resources = textView.resources
        val context = textView.context

        // A null start date leaves the text unchanged; the date shows day, abbreviated month and
        // year inside the from-date format.
        startDate?.let {

            val content = resources.getString(
                R.string.filter_timeline_date_from,
                DateUtils.formatDateTime(
                    context, startDate, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_ABBREV_MONTH
                )
            )

            textView.text = content
        }
    }

    @JvmStatic
    @BindingAdapter("tripFilter_endDate")
    fun setupEndDate(textView: TextView, endDate: Long?) {
        val resources = textView.resources
        val context = textView.context

        // Same date formatting as setupStartDate, placed in the to-date format.
        endDate?.let {

            val content = resources.getString(
                R.string.filter_timeline_date_to,
                DateUtils.formatDateTime(
                    context, it, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_ABBREV_MONTH
                )
            )

            textView.text = content
        }

    }

    // Shrinks everything from the first space on (the unit part)
    private fun String.adjustUnitTextSize(): SpannableString {
        // Text before the first space keeps full size: for "42 km/h" the span covers " km/h" from
        // index 2. The string must contain a space, because indexOf returns -1 without one and
        // setSpan rejects a negative start.
        val spannable = SpannableString(this)
        spannable.setSpan(
            RelativeSizeSpan(0.8f),
            spannable.indexOf(" "), spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    // Shrinks every run of letters (the units) between the numbers
    private fun String.adjustUnitTextSizeForDuration(): SpannableString {
        val spannable = SpannableString(this)
        // isNumber is true while outside a letter run, and unitStartPos holds the start index of
        // the current run.
        var isNumber = true
        var unitStartPos = -1

        for (i in 0..spannable.lastIndex) {
            val char = spannable.get(i)
            // The first letter after non-letters opens a run at index i.
            if (Character.isLetter(char) && isNumber) {
                isNumber = false
                unitStartPos = i
            }
            // The first non-letter after a run closes it: for "1 h 40 min", 'h' at index 2 opens a
            // run and the space at index 3 shrinks [2,3). Spaces and digits keep full size.
            if (!Character.isLetter(char) && !isNumber) {
                spannable.setSpan(RelativeSizeSpan(0.8f), unitStartPos, i, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                isNumber = true
            }
        }

        // A run that reaches the end of the text, such as "min", is closed at the text's length.
        if (!isNumber) {
            spannable.setSpan(
                RelativeSizeSpan(0.8f),
                unitStartPos, spannable.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        return spannable
    }

}
