/*
 * Wires a vehicle header and a list of document categories onto an existing view. Construction
 * fills the recycler with the enabled categories. Setting vehicle paints the background colours
 * and model icon from its decoration. Setting vehicleImageUrl hides those views and loads the
 * image through Picasso into one shared target. The two setters touch overlapping views, so their
 * order affects what shows.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.glovebox.category

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView

import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.DecoratedVehicle
import io.moj.mobile.android.motion.ui.shared.RemoveVehicleImageApiSignatureTarget
import io.moj.mobile.android.motion.util.extension.getApp
import io.moj.motion.base.core.model.enums.DocumentCategory
import io.moj.motion.base.core.model.enums.enabledCategories
import io.moj.motion.base.helper.supportsVehicleImageApi

import kotlin.properties.Delegates

import org.koin.android.ext.android.get

@Deprecated("unused")
class DocumentCategoriesPresenter(
    private val view: View,
    listener: DocumentCategoriesAdapter.Listener
) {
    /**
     * Read from view on each access, so it can already be used by the property initializers below.
     */
    private val context
        get() = view.context

    /**
     * The category list is fixed once, at construction.
     */
    private val adapter =
        DocumentCategoriesAdapter(DocumentCategory.enabledCategories(context), listener)

    /**
     * Setting a vehicle requires a non-null decoration colour; otherwise the !! throws before any
     * image is updated.
     */
    var vehicle: DecoratedVehicle? = null
        set(value) {
            field = value
            view.findViewById<ImageView>(R.id.carBackground)
                .setBackgroundColor(vehicle?.decoration?.color!!.getColorValue(context))

            // Passes a Decoration?, so this resolves to the decoration overload, not the URL one.
            setVehicleImage(vehicle?.decoration)
        }

    private val carImage = view.findViewById<ImageView>(R.id.car_image)
    private val carBackground: ImageView = view.findViewById<ImageView>(R.id.car_details_prism_background)
    private val onVehicleImageLoadedTarget = RemoveVehicleImageApiSignatureTarget(carImage)

    var vehicleImageUrl: String? by Delegates.observable(null) { _, _, newValue ->
        setVehicleImage(newValue)
    }

    private fun setVehicleImage(decoration: DecoratedVehicle.Decoration?) {
        // When the vehicle image API is supported, the prism background is hidden. Otherwise it is
        // shown and coloured, which again needs vehicle set with a colour.
        if (context.supportsVehicleImageApi()) {
            carBackground.isGone = true
        } else {
            carBackground.isVisible = true
            carBackground.setBackgroundColor(vehicle!!.decoration!!.color!!.getColorValue(carBackground.context))
        }

        view.findViewById<ImageView>(R.id.carPhoto).apply {
            // With no model icon, resource 0 clears the image.
            setImageResource(decoration?.model?.onlineIconId ?: 0)
            setBackgroundResource(R.drawable.shape_circle_selected_primary_color)
            // Null when there is no colour, leaving the circle untinted.
            backgroundTintList =
                vehicle?.decoration?.color?.let { ColorStateList.valueOf(it.getColorValue(context)) }
        }
    }

    private fun setVehicleImage(url: String?) {
        // These views stay hidden until other code changes their visibility.
        carBackground.isInvisible = true
        carImage.isVisible = true
        view.findViewById<ImageView>(R.id.carPhoto).isInvisible = true
        view.findViewById<ImageView>(R.id.carBackground).isInvisible = true
        view.context.getApp().get<Picasso>()
            .load(url)
            .into(onVehicleImageLoadedTarget)
    }

    /**
     * Runs after adapter is initialized, because initializers and init blocks run in declaration
     * order.
     */
    init {
        view.findViewById<RecyclerView>(R.id.recycler).apply {
            layoutManager = LinearLayoutManager(this@DocumentCategoriesPresenter.context)
            adapter = this@DocumentCategoriesPresenter.adapter
        }
    }
}
