/*
 * Turns measurement units into Android string resource ids, formats dates, prices and numbers for
 * display, and rewrites speed-limit titles into the user's speed unit. The unit getLabel overloads
 * log and return 0 for any enum value they don't map. The date helpers use java.text, Joda-Time or
 * android.text.format.DateUtils, depending on the method. For speed limits,
 * getFormattedSpeedLimitTitle finds the number through getDigitFromString and
 * findMatchAndExtractDigit, converts it with a UnitConversionManager converter and puts it back
 * into the surrounding title text.
 */
package io.moj.motion.base.util

import android.content.Context
import android.content.res.Resources
import android.text.format.DateUtils

import androidx.annotation.StringRes
import androidx.core.os.ConfigurationCompat

import io.moj.java.sdk.logging.Log
import io.moj.java.sdk.model.enums.DistanceUnit
import io.moj.java.sdk.model.enums.FuelEfficiencyUnit
import io.moj.java.sdk.model.enums.SpeedUnit
import io.moj.java.sdk.model.enums.TemperatureUnit
import io.moj.java.sdk.model.enums.VolumeUnit
import io.moj.mobile.module.utility.android.common.TimeUtils
import io.moj.motion.base.R

import java.text.DateFormat
import java.text.DecimalFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import kotlin.math.pow
import kotlin.math.roundToInt

import org.joda.time.format.DateTimeFormat

object ContentUtils {

    internal val TAG: String = ContentUtils::class.java.simpleName

    /**
     * Gives a date with abbreviated month and year; formatTripDate uses it for any day before
     * yesterday.
     */
    private const val TRIP_DATE_FORMAT = DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_ABBREV_MONTH


    @StringRes
    fun getLabel(unit: DistanceUnit): Int =
            when (unit) {
                DistanceUnit.KILOMETERS -> R.string.km
                DistanceUnit.MILES -> R.string.mi
                DistanceUnit.NAUTICAL_MILES -> R.string.nm
                DistanceUnit.METERS -> R.string.m
                DistanceUnit.CENTIMETERS -> R.string.cm
                DistanceUnit.MILLIMETERS -> R.string.mm
                DistanceUnit.FEET -> R.string.ft
                else -> {
                    Log.e(TAG, "Missing label for unit " + unit.name)

                    // 0 is never a valid resource id, so a caller must treat it as "no label"
                    // rather than pass it on.
                    0
                }
            }

    /**
     * Only units mapped above yield a string here; the 0 from an unmapped unit goes straight to
     * getString.
     */
    fun getLabel(context: Context, unit: DistanceUnit) = context.getString(getLabel(unit))

    @StringRes
    fun getFullLabel(unit: DistanceUnit): Int =
            when (unit) {
                DistanceUnit.KILOMETERS -> R.string.kilometers
                DistanceUnit.MILES -> R.string.miles
                // Only kilometres and miles have separate long labels; every other mapped unit
                // reuses its short label.
                DistanceUnit.NAUTICAL_MILES -> R.string.nm
                DistanceUnit.METERS -> R.string.m
                DistanceUnit.CENTIMETERS -> R.string.cm
                DistanceUnit.MILLIMETERS -> R.string.mm
                DistanceUnit.FEET -> R.string.ft
                else -> getLabel(unit)
            }


    fun getLabel(unit: SpeedUnit): Int = when (unit) {
        SpeedUnit.MILES_PER_HOUR -> R.string.mph
        SpeedUnit.KILOMETERS_PER_HOUR -> R.string.kmph
        else -> {
            Log.e(TAG, "Missing label for unit " + unit.name)

            0
        }
    }


    fun getLabel(unit: TemperatureUnit): Int = when (unit) {
        TemperatureUnit.TEMPERATURE_FAHRENHEIT -> R.string.fahrenheit_short
        TemperatureUnit.TEMPERATURE_CELSIUS -> R.string.celsius_short

        else -> {
            Log.e(TAG, "Missing label for unit " + unit.name)

            0
        }
    }

    fun getLabel(unit: VolumeUnit): Int = when (unit) {
        VolumeUnit.GALLONS -> R.string.gallons
        VolumeUnit.LITERS -> R.string.liters

        else -> {
            Log.e(TAG, "Missing label for unit $unit")
            0
        }

    }

    fun getLabel(unit: FuelEfficiencyUnit): Int = when (unit) {
        FuelEfficiencyUnit.MPG -> R.string.mpg
        FuelEfficiencyUnit.LP100KM -> R.string.lp100km
        FuelEfficiencyUnit.KMPL -> R.string.kmpl

        else -> {
            Log.e(TAG, "Missing label for unit $unit")
            0
        }

    }

    /**
     * Values below after^(sigFigs-1) keep decimalPlaces decimals, and larger ones are rounded to a
     * whole number. With sigFigs 3 and after 10.0 the threshold is 100, so 42.37 gives "42.4" and
     * 123.6 gives "124". Any negative value is below the threshold and keeps its decimals.
     */
    @JvmOverloads
    fun roundForSignificance(
            value: Float,
            sigFigs: Int,
            decimalPlaces: Int = 1,
            after: Double = 10.0): String =
            if (value < after.pow(sigFigs - 1))
                /**
                 * The default locale decides the separator, so 42.37 prints as "42,4" under a
                 * German locale.
                 */
                String.format(Locale.getDefault(), "%." + decimalPlaces + "f", value)
            else
                Math.round(value).toString()

    fun formatNotificationDate(context: Context, date: Date): String {

        // Medium date style in the context's configured locale, with no time part.
        val simpleDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM,
                context.resources.configuration.locale)
                .format(date)

        return simpleDateFormat

    }

    fun formatLocalizedDate(date: Date): String {
        // Takes the first system locale, not the app context's locale, so an app-level locale
        // override has no effect here.
        return DateFormat.getDateInstance(DateFormat.SHORT, ConfigurationCompat.getLocales(Resources.getSystem()
                .getConfiguration())[0])
                .format(date)
    }

    fun formatDetailDate(context: Context, date: Date): String {
        return formatDetailDate(context, date.time)
    }

    private fun formatDetailDate(context: Context, timestamp: Long): String {
        val locale = context.resources.configuration.locale
        // "S-" asks Joda for the locale's short date pattern and no time pattern.
        val pattern = DateTimeFormat.patternForStyle("S-", locale)
        // Widens a two-digit year to four digits, e.g. "M/d/yy" becomes "M/d/yyyy".
        val formattedTimestamp = org.joda.time.format.DateTimeFormat.forPattern(pattern.replace("yy", "yyyy"))
                .withLocale(locale)
                .print(timestamp)
        return formattedTimestamp
    }

    fun formatDetailDateBySlash(context: Context, timestamp: Long): String {
        val locale = context.resources.configuration.locale
        // Day and month are padded as well, e.g. "M/d/yy" becomes "MM/dd/yyyy" and "dd/MM/yy" "dd/MM/yyyy".
        val pattern = DateTimeFormat.patternForStyle("S-", locale).replace("yy", "yyyy").replace(Regex("d+"), "dd").replace(Regex("M+"),"MM")
        val formattedTimestamp = DateTimeFormat.forPattern(pattern)
                .withLocale(locale)
                .print(timestamp)
        return formattedTimestamp
    }

    fun formatMonthDayNumeric(context: Context, timestamp: Long): String {
        // Month and day only in numeric form, e.g. "3/14" for a US locale.
        return DateUtils.formatDateTime(context,
                timestamp,
                DateUtils.FORMAT_NO_YEAR or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NUMERIC_DATE)
    }

    fun formatTripDate(context: Context, startTimestamp: Long): String {

        // Both sides are cut to the start of their day, so two times on the same day compare equal
        // as day-start millis.
        val today = TimeUtils.getBeginningOfDay(
                LocalTimeUtils.getCurrentLocalTime(context))

        val thisDay = TimeUtils.getBeginningOfDay(startTimestamp)

        return when {
            thisDay == today -> context.getString(R.string.today)
            // Yesterday is matched as exactly 24 hours before today's start.
            thisDay == (today - TimeUnit.DAYS.toMillis(1)) -> context.getString(R.string.yesterday)
            else -> android.text.format.DateUtils.formatDateTime(context, thisDay, TRIP_DATE_FORMAT)
        }
    }

    fun formatMonthDay(context: Context, timestamp: Long, showYear: Boolean): String {
        return when (showYear) {
            false -> android.text.format.DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_NO_YEAR or DateUtils.FORMAT_SHOW_DATE)
            true -> android.text.format.DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_DATE)
        }
    }

    fun getFormattedDollarSignPrice(value: Float): String {
        // Locale.US keeps a dot as separator and two decimals, so 3.456 becomes "$3.46".
        val numberString = String.format(Locale.US, "%.2f", value);

        val builder = StringBuilder()
        builder.append("$").append(numberString)
        return builder.toString()

    }

    fun getTimeFormatted(startTime: String): Long {
        return io.moj.java.sdk.utils.TimeUtils.convertTimestampToMillis(startTime)
    }

    fun getFormattedSpeedLimitTitle(context: Context, title: String): String {
        val unitProvider = UnitConversionManager(context)

        // Despite the variable names, this is the unit found in the title (mph if its label
        // appears in any case, otherwise km/h), and the next one is the user's preferred unit.
        val unitToWhichConvertStrRes = if (title.contains(context.getString(R.string.mph), true)) R.string.mph
        else R.string.kmph
        val unitFromWhichConvertStrRes = when (unitProvider.speedUnit) {
            SpeedUnit.MILES_PER_HOUR -> R.string.mph
            else -> R.string.kmph
        }

        // A title already in the user's unit is returned untouched.
        if (unitToWhichConvertStrRes == unitFromWhichConvertStrRes) {
            return title
        }

        val speedLimitInDigit = getDigitFromString(title, context.getString(unitToWhichConvertStrRes))
        // A title without a number has nothing to convert.
        if (speedLimitInDigit.isEmpty()) {
            return title
        }
        // The converter is chosen by the title's unit.
        val converters = unitProvider.getConverter(if (unitToWhichConvertStrRes == R.string.kmph) SpeedUnit.KILOMETERS_PER_HOUR else SpeedUnit.MILES_PER_HOUR)


        // The converted value is rounded to a whole number and then printed with the "####0.0"
        // format, so a converted 80.47 shows as "80.0".
        val integer = converters.convert(speedLimitInDigit.toFloat()).roundToInt()
        // The title is split around "<number> <unit>" (any case, the space optional, as
        // getDigitFromString reads it) so the converted value and the user's unit label replace
        // that part.
        val subList = title.split(Regex("${Regex.escape(speedLimitInDigit)}\\W?${Regex.escape(context.getString(unitToWhichConvertStrRes))}", RegexOption.IGNORE_CASE))
        val format: DecimalFormat = DecimalFormat("####0.0")


        // With one match, split yields the text before and after "<number> <unit>", which surround
        // the new value and the user's unit label.
        return (subList.first() + format.format(integer) + " " + context.getString(unitFromWhichConvertStrRes)
                + (subList.lastOrNull() ?: ""))
    }

    /**
     * Runs two passes. The first requires the number to sit at the start of the text or after a
     * non-word character. The second only requires a non-digit before it, so "Limit50 mph" is
     * found only in the second pass. When the title contains the unit label, both passes require
     * the label right after the number, with at most one non-word character between.
     */
    private fun getDigitFromString(_in: String, speedPrefix: String): String {

        val hasSpeedStartIndex = _in.contains(speedPrefix, true)

        // The separator comes from the default locale, so a decimal number like "50,5" is matched
        // under a comma locale.
        val decimalSymbol = DecimalFormat().getDecimalFormatSymbols().decimalSeparator

        val regex1 = when {
            // For "Speed limit 50 mph" with prefix "mph", this matches " 50 mph", and the digits
            // "50" are then extracted. At most three integer digits and two decimals are accepted.
            hasSpeedStartIndex -> "(\\A|\\W)\\d{1,3}($decimalSymbol\\d{1,2})?\\W?$speedPrefix(\\z|\\W)"
            else -> "(\\A|\\W)\\d{1,3}($decimalSymbol\\d{1,2})?(\\z|\\W)"
        }

        val regex1Output = findMatchAndExtractDigit(Pattern.compile(regex1, Pattern.CASE_INSENSITIVE), _in, decimalSymbol)
        if (regex1Output.isNotEmpty()) return regex1Output

        val regex2 = when {
            // There is no boundary after the label here, so "50mphzone" is also accepted.
            hasSpeedStartIndex -> "(\\A|[^\\d])\\d{1,3}($decimalSymbol\\d{1,2})?\\W?$speedPrefix"
            else -> "(\\A|[^\\d])\\d{1,3}($decimalSymbol\\d{1,2})?(\\z|[^\\d])"
        }

        return findMatchAndExtractDigit(Pattern.compile(regex2, Pattern.CASE_INSENSITIVE), _in, decimalSymbol)

    }

    private fun findMatchAndExtractDigit(pattern: Pattern, _in: String, decimalSymbol: Char): String {
        val matcher = pattern.matcher(_in)
        var ret = ""
        // Every match overwrites the previous one, so the last number in the text wins, e.g.
        // "Route 66 55" without a unit gives "55".
        while (matcher.find()) {
            ret = matcher.group()
        }

        if (ret.isNotEmpty()) {
            // The whole match can include boundary characters and the unit label, so only the
            // number is taken from it again; no match returns an empty string.
            val matcher2 = Pattern.compile("\\d{1,3}($decimalSymbol\\d{1,2})?").matcher(ret)
            var digits = ""
            if (matcher2.find()) {
                digits = matcher2.group()
            }
            ret = digits
        }
        return ret
    }


}
