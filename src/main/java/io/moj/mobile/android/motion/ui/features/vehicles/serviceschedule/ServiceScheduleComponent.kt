/*
 * Compound LinearLayout that inflates a title-and-description layout into itself. updateComponent
 * then sets both texts in one call.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.serviceschedule

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import io.moj.mobile.android.motion.R

class ServiceScheduleComponent @JvmOverloads constructor(
    ctx: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(ctx, attrs, defStyleAttr) {

    private var componentTitle: TextView
    private var componentDescription: TextView

    /**
     * Inflating with this view as the root attaches the layout's children directly. That is why
     * the findViewById calls below can find them, and why they must come after this step.
     */
    init {
        (ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.layout_service_schedule_component, this)

        componentTitle = findViewById(R.id.service_schedule_component_title)
        componentDescription = findViewById(R.id.service_schedule_component_description)
    }

    fun updateComponent(title: String, description: String) {
        componentTitle.text = title
        componentDescription.text = description
    }
}
