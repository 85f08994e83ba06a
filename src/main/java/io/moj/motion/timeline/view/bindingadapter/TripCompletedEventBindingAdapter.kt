/*
 * Data-binding adapters that fill timeline rows: titles, descriptions, tinted icons and start
 * times, with the text or color picked by each item's TimelineType. The two sub-event adapters
 * take an ItemModel and act only on a TimelineItemEventModel, reading the TimelineItem it wraps;
 * the other four take a TimelineItem directly. Every adapter keeps no state and reads only the
 * view's context and resources, so a layout may bind them in any order. When the type is null, the
 * title and sub-event image adapters leave the view as it was, the description falls back to the
 * summary, and the event image gets a default tint.
 */
package io.moj.motion.timeline.view.bindingadapter

import android.graphics.PorterDuff
import android.text.format.DateUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.databinding.BindingAdapter

import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.stream.IconType
import io.moj.java.sdk.utils.TimeUtils
import io.moj.mobile.module.utility.android.extension.resolveColorAttr
import io.moj.motion.base.core.adapterDelegate.ItemModel
import io.moj.motion.base.extention.isTirePressureLow
import io.moj.motion.base.extention.isTirePressureSensorError
import io.moj.motion.base.extention.isTirePressureVeryLow
import io.moj.motion.base.helper.timlineBizExpensingEnabled
import io.moj.motion.base.util.ContentUtils
import io.moj.motion.base.util.VehicleUtils
import io.moj.motion.data.cache.timeline.TimelineItem
import io.moj.motion.data.cache.timeline.TimelineType.*
import io.moj.motion.timeline.R
import io.moj.motion.timeline.view.adapterdelegate.TimelineListItemModel

object TripCompletedEventBindingAdapter {

    @BindingAdapter("tripSubEvent_title")
    @JvmStatic
    fun setEventTitle(view: TextView, item: ItemModel?) {
        val resources = view.resources
        // There is no else branch, so a null item or any other ItemModel leaves the text as it
        // was.
        when (item) {
            is TimelineListItemModel.TimelineItemEventModel -> {
                val timelineItem = item.timelineItem
                // The return exits the whole method when the type is null, so the view keeps its
                // earlier text; the later type!! calls depend on this check.
                when (timelineItem.type ?: return) {
                    ENTERED_GEOFENCE, EXITED_GEOFENCE -> {
                        //if timeline_geofence_using_server_name set to true then get geofence name from the message
                        //otherwise show default geofence entered/exited message
                        val titleAlertResource = resources.getBoolean(R.bool.timeline_geofence_using_server_name)
                        // When the flag is true, the server-sent name wins and the type's fixed
                        // string is used only if the name is null; when false, the name is
                        // ignored.
                        view.text = if (titleAlertResource)
                            timelineItem.name ?: resources.getString(timelineItem.type!!.stringResId)
                        else
                            resources.getString(timelineItem.type!!.stringResId)
                    }
                    SPEED_LIMIT -> {
                        timelineItem.type?.let {
                            val name = timelineItem.name
                            // With a name, the title comes from
                            // ContentUtils.getFormattedSpeedLimitTitle; without one, the generic
                            // speed-limit string is shown.
                            val title = if (name != null)
                                ContentUtils.getFormattedSpeedLimitTitle(view.context, name)
                            else
                                resources.getString(it.stringResId)
                            view.text = title
                        }
                    }

                    else -> {
                        // For every other type, the server name wins over the type's fixed string.
                        view.text = timelineItem.name ?: resources.getString(timelineItem.type!!.stringResId)
                    }
                }
            }
        }

    }

    @BindingAdapter("tripSubEvent_image")
    @JvmStatic
    fun setEventImage(iconImage: ImageView, item: ItemModel?) {
        val context = iconImage.context
        when (item) {
            is TimelineListItemModel.TimelineItemEventModel -> {
                val timelineItem = item.timelineItem
                timelineItem.type?.let {
                    // Each type carries two drawables, and this setting chooses which set is used.
                    if (timlineBizExpensingEnabled(context)) {
                        iconImage.setImageResource(it.bizExpenceDrawableResId)
                    } else {
                        iconImage.setImageResource(it.drawableResId)
                    }
                    // Geofence and speed-limit icons share one theme tint, and the listed health
                    // warnings use their own type color; both use SRC_IN, which fills the
                    // drawable's shape with the tint. Every other type gets the primary foreground
                    // color with SRC_ATOP instead.
                    when (it) {
                        ENTERED_GEOFENCE, EXITED_GEOFENCE, SPEED_LIMIT -> {
                            iconImage.setColorFilter(context.resolveColorAttr(R.attr.iconTimelineTint), PorterDuff.Mode.SRC_IN)
                        }
                        TIRE_PRESSURE, SEATBELT, OIL_LEVEL, OIL_PRESSURE, LOW_BRAKE_FLUID_WARNING -> {
                            iconImage.setColorFilter(context.resolveColorAttr(it.defaultColorAttrId), PorterDuff.Mode.SRC_IN)
                        }
                        else -> {
                            iconImage.setColorFilter(context.resolveColorAttr(R.attr.primaryForegroundColor), PorterDuff.Mode.SRC_ATOP)
                        }
                    }
                }
            }
        }
    }
    @BindingAdapter("timelineEvent_title")
    @JvmStatic
    fun setTimelineEventTitle(txtTitle: TextView, timelineItem: TimelineItem) {
        val resources = txtTitle.resources
        timelineItem.type?.let {
            when (it) {
                // Only these four types prefer the server name; every other type always shows its
                // fixed string and ignores the name.
                TIRE_PRESSURE, SEATBELT, LOW_FUEL, DTC -> {
                    txtTitle.text = timelineItem.name ?: resources.getString(it.stringResId)
                }
                OIL_LEVEL, OIL_PRESSURE, AIR_FILTER_PREDICTION, BATTERY_PREDICTION, LOW_BRAKE_FLUID_WARNING -> {
                    txtTitle.text = resources.getString(it.stringResId)
                }
                else -> {
                    txtTitle.text = resources.getString(it.stringResId)
                }
            }
        }
    }

    /**
     * Because requireAll is false, a layout can set only the description attribute, and vehicle is
     * then null.
     */
    @BindingAdapter(
            value = ["timelineEvent_desc",
                "timelineEvent_vehicle"],
            requireAll = false
    )
    @JvmStatic
    fun setTimelineEventDesc(txtDesc: TextView, timelineItem: TimelineItem, vehicle: Vehicle?) {
        val resources = txtDesc.resources
        val context = txtDesc.context
        // A null type falls to the else branch and shows the summary.
        val description = when (timelineItem.type) {
            CAR_ADDED -> {
                // If make, model and year give an empty string, the no-make-model placeholder is
                // put into the description format instead.
                var name = VehicleUtils.getMakeModelYear(vehicle?.vinDetails)
                if (name.isEmpty())
                    name = resources
                            .getString(R.string.vehicle_timeline_type_car_added_no_make_model)
                resources.getString(R.string.vehicle_timeline_type_car_added_description, name)
            }
            LOW_BATTERY -> resources.getString(R.string.vehicle_timeline_type_low_battery_description)
            DTC -> {
                // A server summary wins. Otherwise the icon key sets the severity: WARNING gives
                // moderate, ALERT gives severe, and any other result gives minor.
                timelineItem.summary ?:
                when (IconType.fromKey(timelineItem.icon?.name)) {
                    IconType.WARNING -> resources.getString(R.string.vehicle_timeline_type_dtc_description_moderate)
                    IconType.ALERT -> resources.getString(R.string.vehicle_timeline_type_dtc_description_severe)
                    else -> resources.getString(R.string.vehicle_timeline_type_dtc_description_minor)
                }
            }
            // The normalized vehicle name is put into the message, and vehicle may be null here.
            DISTURBANCE -> {
                resources.getString(R.string.vehicle_timeline_type_disturbance_description,
                        VehicleUtils.normalizeVehicleName(context, vehicle))
            }
            AIR_FILTER_PREDICTION -> {
                resources.getString(R.string.vehicle_timeline_type_air_filter_description)
            }
            BATTERY_PREDICTION -> {
                resources.getString(R.string.vehicle_timeline_type_battery_description)
            }
            // These types show a raw server field, which may be null and then leaves the text
            // empty.
            TIRE_PRESSURE -> {
                timelineItem.summary
            }
            OIL_LEVEL -> {
                timelineItem.name
            }
            OIL_PRESSURE -> {
                timelineItem.name
            }
            EMERGENCY_INCIDENT -> {
                timelineItem.summary
            }
            LOW_BRAKE_FLUID_WARNING -> {
                // A personalised message is built only when a vehicle exists and its normalized
                // name is not the unnamed placeholder. For example, a null vehicle or an unnamed
                // one gives null here, so the summary is shown.
                val key = vehicle?.let {
                    VehicleUtils.normalizeVehicleName(context, it).takeUnless {
                        it == context.getString(R.string.unnamed_vehicle)
                    }?.let {
                        context.getString(R.string.vehicle_health_type_brake_fluid_card_message,
                                it)
                    }
                }
                key ?: timelineItem.summary
            }
            else -> {
                timelineItem.summary
            }
        }
        txtDesc.text = description
    }

    @BindingAdapter("timelineEvent_image")
    @JvmStatic
    fun setTimelineEventImage(iconImage: ImageView, timelineItem: TimelineItem) {
        val context = iconImage.context

        // This is read before the type check but used only by the TIRE_PRESSURE branch.
        val tirePressureObject = timelineItem.obj?.tirePressureObject

        timelineItem.type?.let {

            // Unlike setEventImage, this always uses the regular drawable and ignores the
            // expensing setting.
            iconImage.setImageResource(it.drawableResId)

            when (it) {
                TIRE_PRESSURE -> {
                    // Very low is tested first, so a reading that is both low and very low gets
                    // statusThreeColor. A null tire object falls through to statusZeroColor.
                    when {
                        tirePressureObject?.isTirePressureVeryLow() == true -> {/*Very Low*/iconImage.setColorFilter(context.resolveColorAttr(R.attr.statusThreeColor), PorterDuff.Mode.SRC_IN)}
                        tirePressureObject?.isTirePressureLow() == true ||
                                tirePressureObject?.isTirePressureSensorError() == true -> {/*Low/sensor error*/iconImage.setColorFilter(context.resolveColorAttr(R.attr.statusTwoColor), PorterDuff.Mode.SRC_IN)}
                        else -> {/*Regular*/iconImage.setColorFilter(context.resolveColorAttr(R.attr.statusZeroColor), PorterDuff.Mode.SRC_IN)}
                    }
                }
                TRIP_STARTED -> {
                    iconImage.setColorFilter(context.resolveColorAttr(R.attr.iconTimelineTint), PorterDuff.Mode.SRC_ATOP)
                }
                DTC -> {
                    // The tint follows the same severity as the DTC description: WARNING maps to
                    // statusTwoColor, ALERT to statusThreeColor, and anything else to the type's
                    // default color.
                    val colorAttr: Int = when (IconType.fromKey(timelineItem.icon?.name)) {
                        IconType.WARNING -> R.attr.statusTwoColor
                        IconType.ALERT -> R.attr.statusThreeColor
                        else -> timelineItem.type!!.defaultColorAttrId
                    }

                    iconImage.setColorFilter(context.resolveColorAttr(colorAttr), PorterDuff.Mode.SRC_ATOP)
                }
                LOW_FUEL -> {
                    iconImage.setColorFilter(context.resolveColorAttr(it.defaultColorAttrId), PorterDuff.Mode.SRC_ATOP)
                }
                else -> {
                    iconImage.setColorFilter(context.resolveColorAttr(it.defaultColorAttrId), PorterDuff.Mode.SRC_ATOP)
                }
            }
        } ?: iconImage.setColorFilter(context.resolveColorAttr(R.attr.primaryForegroundColor), PorterDuff.Mode.SRC_ATOP)
    }

    @BindingAdapter("timelineEvent_time")
    @JvmStatic
    fun setTimelineEventTime(timeTxt: TextView, timelineItem: TimelineItem) {
        // startTime is converted to milliseconds, and only the time of day is shown, with no date.
        val ts = TimeUtils.convertTimestampToMillis(timelineItem.startTime)
        timeTxt.text = DateUtils.formatDateTime(timeTxt.context, ts, DateUtils.FORMAT_SHOW_TIME)
    }


}
