/*
 * Binds one vehicle's profile onto a car-details screen and is left to subclasses to finish. The
 * constructor looks up the screen's views, and init fills each row's hint label and keeps the
 * row's inner text view. setVehicleData stores the vehicle and then runs the loaders, which all
 * read the lateinit vehicle, so they only work after it. Read-only rows (make, model, year, engine
 * and so on) are hidden when they have no value. Editable fields instead show placeholder text in
 * the primary color. Because the class is abstract and implements View.OnClickListener, a subclass
 * must supply onClick, which receives taps on the VIN field.
 */
package io.moj.mobile.android.motion.ui.settings.cars.edit

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputLayout
import io.moj.java.sdk.model.Mojio
import io.moj.java.sdk.model.values.VinDetails
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.DecoratedVehicle
import io.moj.mobile.android.motion.util.VehicleUtils
import io.moj.mobile.android.motion.util.extension.getBoolean
import io.moj.mobile.module.utility.android.extension.resolveColorAttr
import io.moj.mobile.module.utility.android.extension.resolveColorRes
import io.moj.mobile.module.utility.android.extension.visible
import io.moj.mobile.module.utility.android.os.ResourceUtils
import io.moj.mobile.module.utility.android.view.ViewUtils
import io.moj.motion.base.helper.supportsVehicleImageApi
import io.moj.motion.base.util.accessibilityEnabled
import io.moj.motion.base.util.ContentUtils
import io.moj.motion.base.util.UnitConversionManager
import io.moj.motion.base.widget.TouchPassthroughScrollView
import java.text.NumberFormat

/**
 * A subclass supplies click handling and may override setVehicleData, onDetailsLoaded and
 * scrollToBottom; all view lookups happen at construction time.
 */
abstract class CarDetailsBasePresenter(
    val root: View,
    val unitConversionManager: UnitConversionManager
) : View.OnClickListener {

    lateinit var mojio: Mojio
    /**
     * Set only by setVehicleData. Calling any loader before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var vehicle: DecoratedVehicle

    val carDetailsLayout: View = root.findViewById(R.id.car_details_layout)
    val carBackground: ImageView = root.findViewById(R.id.car_details_prism_background)
    /**
     * This is the only view typed as nullable, so a layout without this id still constructs. The
     * non-null properties fail with an exception at construction if their id is missing.
     */
    val header : View? = root.findViewById(R.id.header)
    val carImage: ImageView = root.findViewById(R.id.car_details_car_image)
    val carFigure: ImageView = root.findViewById(R.id.car_details_car_figure)
    val camera: ImageView = root.findViewById(R.id.car_details_camera)

    val editIcon: ImageView = root.findViewById(R.id.car_details_edit)

    val nameLayout: TextInputLayout = root.findViewById(R.id.car_detail_name_layout)
    val pinColorLayout: View = root.findViewById(R.id.car_detail_pin_color_layout)
    val dateAddedLayout: LinearLayout = root.findViewById(R.id.car_detail_date_added_layout)
    val makeLayout: LinearLayout = root.findViewById(R.id.car_detail_make_layout)

    val scrollView: TouchPassthroughScrollView = root.findViewById(R.id.scrollview)

    val modelLayout: LinearLayout = root.findViewById(R.id.car_detail_model_layout)
    val yearLayout: LinearLayout = root.findViewById(R.id.car_detail_year_layout)
    val horsepowerLayout: LinearLayout = root.findViewById(R.id.car_detail_horsepower_layout)
    val engineLayout: LinearLayout = root.findViewById(R.id.car_detail_engine_layout)
    val fuelgradeLayout: LinearLayout = root.findViewById(R.id.car_details_fuelgrade_layout)

    val licencePlateLayout: View = root.findViewById(R.id.car_detail_licence_plate_layout)
    val vinLayout: TextInputLayout = root.findViewById(R.id.car_detail_vin_layout)
    val odometerLayout: TextInputLayout = root.findViewById(R.id.car_detail_odometer_layout)

    /**
     * Every row reuses the same inner ids (asset_details_edit and the hint ids), so lookups are
     * scoped to the row layout; a lookup on root would return the first match only.
     */
    val nameEdit: EditText = nameLayout.findViewById(R.id.asset_details_edit)
    /**
     * This and the vals below have no initializer and must each be assigned exactly once in init.
     */
    val pinColorEdit: EditText

    val dateAddedEdit: TextView
    val makeTextView: TextView
    val modelTextView: TextView
    val yearTextView: TextView
    val horsepowerTextView: TextView
    val engineTextView: TextView
    val fuelgradeTextView: TextView

    val licencePlateEdit: EditText
    val vinEdit: EditText
    val odometerEdit: EditText

    init {
        nameLayout.hint = root.context.getString(R.string.car_profile_car_name)

        val pinColorHint = pinColorLayout.findViewById<TextView>(R.id.asset_details_edit_hint)
        pinColorHint.text = root.context.getString(R.string.common_profile_pin_color)
        pinColorEdit = pinColorLayout.findViewById(R.id.asset_details_edit)
        // The pin color row is shown only when the vehicle_image_enabled resource bool is false.
        pinColorLayout.visible(!root.context.getBoolean(R.bool.vehicle_image_enabled))
        // date added
        val dateAddedHint = dateAddedLayout.findViewById<TextView>(R.id.asset_details_hint)
        dateAddedHint.text = root.context.getString(R.string.common_profile_date_added)
        // Rows become focusable only while accessibility is enabled, letting a screen reader focus
        // the whole row (hint plus value) as one item.
        dateAddedLayout.isFocusable = root.context.accessibilityEnabled()
        dateAddedEdit = dateAddedLayout.findViewById(R.id.asset_details_edit)

        val makeHint = makeLayout.findViewById<TextView>(R.id.asset_details_hint)
        makeHint.text = root.context.getString(R.string.common_profile_make)
        makeLayout.isFocusable = root.context.accessibilityEnabled()
        makeTextView = makeLayout.findViewById(R.id.asset_details_edit)

        val modelHint = modelLayout.findViewById<TextView>(R.id.asset_details_hint)
        modelHint.text = root.context.getString(R.string.common_profile_model)
        modelLayout.isFocusable = root.context.accessibilityEnabled()
        modelTextView = modelLayout.findViewById(R.id.asset_details_edit)

        val yearHint = yearLayout.findViewById<TextView>(R.id.asset_details_hint)
        yearHint.text = root.context.getString(R.string.common_profile_year)
        yearLayout.isFocusable = root.context.accessibilityEnabled()
        yearTextView = yearLayout.findViewById(R.id.asset_details_edit)

        val horsepowerHint = horsepowerLayout.findViewById<TextView>(R.id.asset_details_hint)
        horsepowerHint.text = root.context.getString(R.string.common_profile_horsepower)
        horsepowerLayout.isFocusable = root.context.accessibilityEnabled()
        horsepowerTextView = horsepowerLayout.findViewById(R.id.asset_details_edit)

        val engineHint = engineLayout.findViewById<TextView>(R.id.asset_details_hint)
        engineHint.text = root.context.getString(R.string.common_profile_engine)
        engineLayout.isFocusable = root.context.accessibilityEnabled()
        engineTextView = engineLayout.findViewById(R.id.asset_details_edit)

        val fuelgradeHint = fuelgradeLayout.findViewById<TextView>(R.id.asset_details_hint)
        fuelgradeHint.text = root.context.getString(R.string.common_profile_fuelgrade)
        fuelgradeLayout.isFocusable = root.context.accessibilityEnabled()
        fuelgradeTextView = fuelgradeLayout.findViewById(R.id.asset_details_edit)

        val licencePlateHint = licencePlateLayout.findViewById<TextView>(R.id.asset_details_edit_hint)
        licencePlateHint.text = root.context.getString(R.string.car_profile_licence_plate)
        licencePlateEdit = licencePlateLayout.findViewById(R.id.asset_details_edit)

        vinLayout.hint = root.context.getString(R.string.car_profile_vin)
        vinEdit = vinLayout.findViewById(R.id.asset_details_edit)

        odometerLayout.hint = root.context.getString(R.string.car_profile_odometer)
        odometerEdit = odometerLayout.findViewById(R.id.asset_details_edit)
    }


    /**
     * Overrides should call super so that vehicle is assigned before anything reads it.
     * onDetailsLoaded(null) runs last and falls back to the VIN details already stored on the
     * vehicle.
     */
    open fun setVehicleData(vehicle: DecoratedVehicle) {
        this.vehicle = vehicle

        invalidateColors()
        onCarNameLoaded()
        onDateAddedLoaded()
        onLicensePlateLoaded()
        onVinLoaded()
        onOdometerLoaded()
        onDetailsLoaded(null)
    }

    /**
     * createdOn is formatted with the date and year shown, in the context's locale. A null result
     * becomes "", which makes setViewData hide the row.
     */
    internal fun onDateAddedLoaded() {
        setViewData(
            Editable.Factory.getInstance().newEditable(DateUtils.formatDateTime(root.context, vehicle.vehicle.createdOn, DATE_FORMAT_WITH_YEAR) ?: "").toString(),
            dateAddedLayout,
            dateAddedEdit
        )
    }

    /**
     * Make, model and year come from the argument, or else from the vehicle's stored VIN details.
     * Engine, horsepower and fuel grade are set only from a non-null argument. So a null call
     * leaves those three rows as they were.
     */
    open fun onDetailsLoaded(vinDetails: VinDetails?) {
        var make: String?
        var model: String?
        var year: String?

        if (vinDetails != null) {
            make = vinDetails.make
            model = vinDetails.model
            // The year goes through toInt before being shown, so it is displayed as a whole
            // number.
            year = vinDetails.year.toInt().toString()
            setViewData(make, makeLayout, makeTextView)
            setViewData(model, modelLayout, modelTextView)
            setViewData(year, yearLayout, yearTextView)
        } else {
            // If the vehicle has no stored VIN details either, the make, model and year rows keep
            // their current visibility and text.
            vehicle.vehicle.vinDetails?.let { vin ->
                make = vin.make
                model = vin.model
                year = vin.year.toInt().toString()

                setViewData(make, makeLayout, makeTextView)
                setViewData(model, modelLayout, modelTextView)
                setViewData(year, yearLayout, yearTextView)
            }
        }

        if (vinDetails != null) {
            setViewData(vinDetails.engine?.name, engineLayout, engineTextView)
            setViewData(vinDetails.engine?.maxHp, horsepowerLayout, horsepowerTextView)
            // Fuel quality is preferred. When it is null or empty, fuel type is used instead; if
            // both are missing, the row is hidden.
            val fuelGrade = if (vinDetails.engine?.fuelQuality.isNullOrEmpty()) {
                vinDetails.engine?.fuelType
            } else {
                vinDetails.engine?.fuelQuality
            }
            setViewData(fuelGrade, fuelgradeLayout, fuelgradeTextView)
        }
    }

    open fun scrollToBottom(isScrollToBottom: Boolean) {
        if (isScrollToBottom) {
            // Posting defers the scroll until after the pending layout pass, so fullScroll
            // measures the final content height.
            scrollView.post { scrollView.fullScroll(View.FOCUS_DOWN) }
        }
    }

    /**
     * A null or empty value hides the whole row, hint included. The else branch restores VISIBLE,
     * so a row hidden on an earlier load can reappear.
     */
    private fun setViewData(data: String?, layout: LinearLayout, view: TextView) {
        if (data.isNullOrEmpty()) {
            layout.visibility = View.GONE
        } else {
            layout.visibility = View.VISIBLE
            view.text = data
        }
    }

    internal fun onLicensePlateLoaded() {
        setValue(licencePlateEdit, vehicle.vehicle.licensePlate, R.string.car_profile_license_plate_empty, true)
    }

    /**
     * setValue with setToHint true shows the placeholder in the primary color when the VIN is
     * null.
     */
    internal fun onVinLoaded() {
        setValue(vinEdit, vehicle.vehicle.vin, R.string.car_profile_vin_empty, true)

        // TextUtils.isEmpty is true for both null and "". Only then is the VIN field clickable,
        // and its taps go to the subclass's onClick.
        if (TextUtils.isEmpty(vehicle.vehicle.detectedVIN)) {
            vinEdit.setOnClickListener(this)
        } else {
            // When a VIN has been detected, the field is detached from the listener, disabled and
            // drawn in the muted text color, so it cannot be changed.
            vinEdit.setOnClickListener(null)
            vinEdit.isEnabled = false
            vinEdit.isClickable = false
            vinEdit.setTextColor(vinEdit.context.resolveColorRes(R.color.text_medium))
        }
    }

    internal fun onCarNameLoaded() {
        nameEdit.setText(
            Editable.Factory.getInstance().newEditable(VehicleUtils.normalizeVehicleName(nameEdit.context, vehicle.vehicle))
        )
    }

    /**
     * Makes the odometer edit text not clickable if we have a real value acquired from the car.
     */
    internal fun onOdometerLoaded() {
        // The raw odometer value is converted to the user's distance unit and rounded. A null
        // odometer gives 0, but that 0 is shown only in the branch below.
        val reading = vehicle.vehicle.odometer?.let { odometer ->
            Math.round(unitConversionManager.convert(odometer))
        } ?: 0

        // Either a real or a user-set reading is displayed in muted text. Only a real reading also
        // disables the field; a user-set value stays clickable for editing.
        if (VehicleUtils.hasRealOdometerValue(vehicle.vehicle) || VehicleUtils.hasOdometerBeenSetByUser(vehicle.vehicle)) {
            val unitName = odometerEdit.context.getString(ContentUtils.getLabel(unitConversionManager.distanceUnit))
            // The number is formatted with the app's locale grouping; for example, 12345 becomes
            // "12,345" in an English US locale.
            val value = NumberFormat.getNumberInstance(ResourceUtils.getLocale(root.context)).format(reading)
            odometerEdit.text = Editable.Factory.getInstance().newEditable(odometerEdit.context.getString(R.string.car_profile_odometer_format, value, unitName))
            odometerEdit.setTextColor(vinEdit.context.resolveColorRes(R.color.text_medium))
            if (VehicleUtils.hasRealOdometerValue(vehicle.vehicle)) {
                odometerEdit.isEnabled = false
                odometerEdit.isClickable = false
            }
        } else {
            // With no usable reading, the field shows the empty placeholder in the primary color
            // and keeps its enabled state.
            odometerEdit.text = Editable.Factory.getInstance().newEditable(
                    getString(R.string.car_profile_odometer_empty)
            )
            odometerEdit.setTextColor(vinEdit.context.resolveColorAttr(R.attr.colorPrimary))
        }
    }

    /**
     * The background is plain white when the vehicle image API is supported, and the pin color
     * otherwise. The pin color steps below use decoration and color with !!, so both must be
     * non-null or this throws.
     */
    internal fun invalidateColors() {
        if (root.context.supportsVehicleImageApi()) {
            carBackground.setBackgroundColor(ContextCompat.getColor(root.context, android.R.color.white))
        } else {
            val color = vehicle.decoration!!.color!!.getColorValue(root.context)
            carBackground.setBackgroundColor(color)
        }
        setVehicleImage(vehicle.decoration)

        pinColorEdit.setText(
            Editable.Factory.getInstance().newEditable(
                getString(vehicle.decoration!!.color!!.stringResId)
            )
        )

        // A solid circle drawable is tinted with the pin color and drawn to the left of the color
        // name as a swatch.
        val pinColorDrawable = ContextCompat.getDrawable(root.context, R.drawable.shape_circle_solid_black_20dp)!!

        val color: Int = vehicle.decoration!!.color!!.getColorValue(root.context)
        pinColorDrawable.setTint(color)

        pinColorEdit.setCompoundDrawablesWithIntrinsicBounds(pinColorDrawable, null, null, null)
        // The dp values are converted to pixels and rounded: a 15dp gap between the swatch and the
        // text, and a 4dp left padding. The other three paddings are kept as they were.
        pinColorEdit.compoundDrawablePadding = Math.round(ViewUtils.dpToPx(root.resources, 15))
        pinColorEdit.setPadding(Math.round(ViewUtils.dpToPx(root.resources, 4)), pinColorEdit.paddingTop,
                pinColorEdit.paddingRight, pinColorEdit.paddingBottom)
    }

    protected fun getString(stringRes: Int): String {
        return root.context.getString(stringRes)
    }

    /**
     * The edit icon shows only when the image API is supported. Otherwise the figure falls back to
     * the static sedan drawing on a white-tinted circle.
     */
    fun setVehicleImage(decoration: DecoratedVehicle.Decoration?) {
        editIcon.visible(root.context.supportsVehicleImageApi())
        if (!root.context.supportsVehicleImageApi()) {
            carFigure.setImageResource(R.drawable.mk_car_sedan_online)
            carFigure.setBackgroundResource(R.drawable.shape_circle_solid_black_80dp)
            carFigure.backgroundTintList = ColorStateList.valueOf(Color.WHITE)
        }
    }

    /**
     * Sets one of three states. A null value with setToHint shows the hint string in colorPrimary.
     * A null value without setToHint uses setText(resId) in the secondary body color. A non-null
     * value is shown in the primary body color, and an empty string counts as a value here, not as
     * missing.
     */
    private fun setValue(editText: EditText, value: String?, hintRes: Int, setToHint: Boolean = false) {
        if (value == null) {
            if(setToHint) {
                editText.setText(Editable.Factory.getInstance().newEditable(getString(hintRes)))
                editText.setTextColor(editText.context.resolveColorAttr(R.attr.colorPrimary))
            } else {
                editText.setText(hintRes)
                editText.setTextColor(root.context.resolveColorAttr(R.attr.bodyTextTwoColor))
            }
        } else {
            editText.setText(value)
            editText.setTextColor(root.context.resolveColorAttr(R.attr.bodyTextOneColor))
        }
    }

    companion object {
        /**
         * The two DateUtils flags are combined with a bitwise or, so the formatted date includes
         * the year.
         */
        private const val DATE_FORMAT_WITH_YEAR = DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR
    }
}
