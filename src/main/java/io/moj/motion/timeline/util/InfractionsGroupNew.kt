/*
 * Shows four infraction items as a single-choice group that can also be cleared. Building the view
 * inflates the layout and gives each item its icon, description, colors and click handling.
 * Tapping an item toggles it, and selecting one clears the rest. After every tap the group reports
 * the one selected infraction type to the selected listener, or passes itself to the unselected
 * listener when nothing is selected. The value setters only push text into the items and never
 * change selection or fire callbacks.
 */
package io.moj.motion.timeline.util

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import io.moj.motion.base.core.shared.InfractionType
import io.moj.motion.base.extention.getBoolean
import io.moj.motion.timeline.R
import kotlinx.android.synthetic.main.view_scoring_infractions_new.view.*

class InfractionsGroupNew @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ConstraintLayout(context, attrs, defStyleAttr),
        View.OnClickListener {

    // Required for any callback to fire: triggerCallbackForSelectedInfraction returns early while
    // this is null, so the unselected listener also stays silent until this one is set.
    private var onInfractionsSelected: ((InfractionType) -> Unit)? = null
    private var onInfractionsUnSelected: ((InfractionsGroupNew) -> Unit)? = null

    init {
        inflate(context, R.layout.view_scoring_infractions_new, this)
        // Sample values so the layout editor preview shows filled items; this block runs only in
        // edit mode.
        if (isInEditMode) {
            setRapidAccellsValue(3)
            setMinOverSpeedLimitValue("12.4")
            setHarshBrakesValue(2)
            setCorneringValue(1)
            ivRapidAccels.isSelected = true
        }

        ivRapidAccels.setIconAndDescription(R.drawable.ic_rapid_accel, R.string.trip_details_rapid_accels)
        ivMinOverSpeedLimit.setIconAndDescription(R.drawable.ic_spd_over_time, R.string.trip_min_over_speed_limit_no_speeding)
        ivHarshBrakes.setIconAndDescription(R.drawable.ic_harsh_brakes, R.string.trip_harsh_brakes)
        ivCornering.setIconAndDescription(R.drawable.ic_cornering, R.string.trip_details_cornering)

        ivRapidAccels.setColors(R.color.infraction_color, R.color.greyish_brown)
        ivMinOverSpeedLimit.setColors(R.color.infraction_color, R.color.greyish_brown)
        ivHarshBrakes.setColors(R.color.infraction_color, R.color.greyish_brown)
        ivCornering.setColors(R.color.infraction_color, R.color.greyish_brown)

        ivRapidAccels.setOnClickListener(this)
        ivMinOverSpeedLimit.setOnClickListener(this)
        ivHarshBrakes.setOnClickListener(this)
        ivCornering.setOnClickListener(this)

        // The speeding and cornering items are shown only when their boolean resources allow it,
        // while rapid accels and harsh brakes are always visible.
        ivMinOverSpeedLimit.visibility = if (context.getBoolean(R.bool.trip_overview_harsh_event_speeding_supported)) View.VISIBLE else View.GONE
        ivCornering.visibility = if (context.getBoolean(R.bool.trip_overview_harsh_event_cornering_supported)) View.VISIBLE else View.GONE

        // Starts with nothing selected; because this runs after the edit-mode block, it also
        // clears the sample selection made there.
        unSelectedAll()
    }

    override fun onClick(view: View) {
        when (view.id) {
        // Tapping a selected item clears it; tapping an unselected one selects it and clears the
        // other three, so at most one item stays selected.
        R.id.ivRapidAccels -> if (ivRapidAccels.isSelected) ivRapidAccels.isSelected = false else {
                ivRapidAccels.isSelected = true
                unSelectedOthers(ivRapidAccels)
            }
        R.id.ivMinOverSpeedLimit ->
                if (ivMinOverSpeedLimit.isSelected) ivMinOverSpeedLimit.isSelected = false else {
                    ivMinOverSpeedLimit.isSelected = true
                    unSelectedOthers(ivMinOverSpeedLimit)
                }
        R.id.ivHarshBrakes ->
                if (ivHarshBrakes.isSelected) ivHarshBrakes.isSelected = false else {
                    ivHarshBrakes.isSelected = true
                    unSelectedOthers(ivHarshBrakes)
                }
        R.id.ivCornering ->
                if (ivCornering.isSelected) ivCornering.isSelected = false else {
                    ivCornering.isSelected = true
                    unSelectedOthers(ivCornering)
                }
        }
        // Runs after every click, whether it selected an item, cleared one or matched no known id.
        triggerCallbackForSelectedInfraction()
    }

    private fun triggerCallbackForSelectedInfraction() {
        if (onInfractionsSelected == null) return

        // The checks run in a fixed order and stop at the first selected item, so each call
        // reports at most one type.
        var isAnyOfInfractionSelected = false
        if (ivRapidAccels.isSelected) {
            isAnyOfInfractionSelected = true
            onInfractionsSelected?.invoke(InfractionType.RapidAccels)
        } else if (ivMinOverSpeedLimit.isSelected) {
            isAnyOfInfractionSelected = true
            onInfractionsSelected?.invoke(InfractionType.MinOverSpeedLimit)
        } else if (ivHarshBrakes.isSelected) {
            isAnyOfInfractionSelected = true
            onInfractionsSelected?.invoke(InfractionType.HarshBrakes)
        } else if (ivCornering.isSelected) {
            isAnyOfInfractionSelected = true
            onInfractionsSelected?.invoke(InfractionType.Cornering)
        }

        // Example: tapping the selected harsh brakes item clears it, no branch above matches, and
        // the unselected listener receives this group.
        if (isAnyOfInfractionSelected.not() && onInfractionsUnSelected != null) {
            onInfractionsUnSelected?.invoke(this)
        }
    }

    fun setOnInfractionsSelectedListener(callback: (InfractionType) -> Unit) {
        this.onInfractionsSelected = callback
    }

    fun setOnInfractionsUnSelectedListener(callback: (InfractionsGroupNew) -> Unit) {
        this.onInfractionsUnSelected = callback
    }

    // Subtracting the view from the list leaves the other three items, which are then cleared.
    private fun unSelectedOthers(viewToIgnore: View) {
        (listOf(ivRapidAccels, ivMinOverSpeedLimit, ivHarshBrakes, ivCornering) - viewToIgnore).forEach { it.isSelected = false }
    }

    // Clears every item without invoking either listener, unlike a tap.
    fun unSelectedAll() {
        listOf(ivRapidAccels, ivMinOverSpeedLimit, ivHarshBrakes, ivCornering).forEach { it.isSelected = false }
    }

    // Counts are passed on as their decimal text, so 3 becomes "3"; the speeding value is taken as
    // text, leaving its formatting to the caller.
    fun setRapidAccellsValue(rapidAccels: Int) {
        ivRapidAccels.setValue(rapidAccels.toString())
    }

    fun setMinOverSpeedLimitValue(minOverSpeedLimit: String) {
        ivMinOverSpeedLimit.setValue(minOverSpeedLimit)
    }

    fun setHarshBrakesValue(harshBrakes: Int) {
        ivHarshBrakes.setValue(harshBrakes.toString())
    }

    fun setCorneringValue(cornering: Int) {
        ivCornering.setValue(cornering.toString())
    }
}
