package io.moj.motion.timeline.util

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.rey.material.widget.ImageView
import io.moj.motion.timeline.R

/**
 * Use this view to display Infractions.
 */
class InfractionView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * These hold color resource IDs, not color values. setSelected resolves them against the
     * current theme.
     */
    private var selectedStateColor = R.color.red
    private var unSelectedStateColor = R.color.greyish_brown

    init {

        // The layout is attached to this view, so the findViewById lookups below search its
        // children.
        inflate(context, R.layout.view_scoring_infraction_new, this)

        // If we're in the xml editor, just show an example of what we want to render.
        if (isInEditMode) {
            findViewById<ImageView>(R.id.ivInfractionIcon).setImageResource(R.drawable.ic_rapid_accel)
            findViewById<TextView>(R.id.tvInfractionValue).text = 5.toString()
            findViewById<TextView>(R.id.tvInfractionDescription).setText(R.string.driver_scoring_rapid_accelerations)
        }
    }

    /**
     * The state color is applied to the icon tint and both texts, so they always change together.
     */
    override fun setSelected(selected: Boolean) {

        super.setSelected(selected)

        val stateColor = if (selected) {
            selectedStateColor
        } else {
            unSelectedStateColor
        }

        val color = ResourcesCompat.getColor(resources, stateColor, context.theme)

        findViewById<ImageView>(R.id.ivInfractionIcon).setColorFilter(color)
        findViewById<TextView>(R.id.tvInfractionValue).setTextColor(color)
        findViewById<TextView>(R.id.tvInfractionDescription).setTextColor(color)

    }

    /**
     * Use this for setting the InfractionView's icon and description.
     */
    fun setIconAndDescription(icon: Int, description: Int) {
        findViewById<ImageView>(R.id.ivInfractionIcon).setImageResource(icon)
        findViewById<TextView>(R.id.tvInfractionDescription).setText(description)
    }

    /**
     * Use this for setting the InfractionView's center value.
     */
    fun setValue(value: String) {
        findViewById<TextView>(R.id.tvInfractionValue).text = value
    }

    /**
     * Sets the colors for the Selected and UnSelected states. These colors will apply to the
     * desired values: icon tint, value message, and description message.
     */
    fun setColors(selectedColor: Int, unSelectedColor: Int) {
        // Only stored here. The colors show once setSelected is called again.
        selectedStateColor = selectedColor
        unSelectedStateColor = unSelectedColor
    }
}
