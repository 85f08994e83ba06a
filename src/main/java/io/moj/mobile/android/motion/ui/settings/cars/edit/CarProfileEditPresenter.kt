/*
 * Binds the vehicle-profile edit screen, using views and vehicle inherited from
 * CarDetailsBasePresenter. Most fields are set so a tap fires a click instead of opening the
 * keyboard. onClick passes the vehicle's current value for the tapped field to Listener, which
 * shows a dialog for it. A text watcher swaps the name field's hint between a normal prompt and an
 * error prompt as the text becomes blank or non-blank. setVehicleImage shows either a loaded or
 * placeholder photo with an edit icon, or a drawn car figure, depending on whether the context
 * supports the vehicle image API.
 */
package io.moj.mobile.android.motion.ui.settings.cars.edit

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import com.squareup.picasso.Picasso
import io.moj.java.sdk.model.values.Odometer
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.AssetColor
import io.moj.mobile.android.motion.data.model.DecoratedVehicle
import io.moj.mobile.android.motion.ui.shared.RemoveVehicleImageApiSignatureTarget
import io.moj.mobile.android.motion.util.VehicleUtils
import io.moj.mobile.android.motion.util.extension.app
import io.moj.motion.base.helper.supportsVehicleImageApi
import io.moj.motion.base.util.UnitConversionManager
import io.moj.motion.base.util.accessibilityEnabled
import org.koin.android.ext.android.getKoin

class CarProfileEditPresenter(
        root: View,
        val listener: Listener,
        unitConversionManager: UnitConversionManager
) : CarDetailsBasePresenter(root, unitConversionManager), View.OnClickListener {

    /**
     * Picasso holds Targets weakly, so keeping this one in a field keeps it alive until the image
     * arrives.
     */
    private val onVehicleImageLoadedTarget =
            RemoveVehicleImageApiSignatureTarget(carImage)

    init {
        nameEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int,
                    after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int,
                    count: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                // Comparing against the current hint means only transitions change it. Clearing
                // the text while the normal hint shows switches to the error hint and error style.
                // Typing one character while the error hint shows restores the normal hint and
                // dark style. editable!! throws if the framework passes null.
                if (editable!!.isBlank() && nameLayout.hint == root.context.getString(R.string.car_profile_car_name)) {
                    nameLayout.hint =
                            root.context.getString(R.string.car_profile_must_enter_name)
                    nameLayout.setHintTextAppearance(R.style.AppTheme_TextInputLayout_Hint_Error)
                } else if (!editable.isBlank() && nameLayout.hint == root.context.getString(
                                R.string.car_profile_must_enter_name
                        )) {
                    nameLayout.hint = root.context.getString(R.string.car_profile_car_name)
                    nameLayout.setHintTextAppearance(R.style.AppTheme_TextInputLayout_HintDark)
                }
            }
        })

        nameEdit.setOnEditorActionListener(
                CarEditActionListener(
                        root.context,
                        nameEdit,
                        carDetailsLayout
                )
        )

        editIcon.setOnClickListener(this)
        camera.setOnClickListener(this)

        // With touch-mode focus off, a tap goes to onClick and opens the name dialog instead of
        // editing inline; the same applies to the pin color, licence plate and odometer fields.
        nameEdit.isFocusableInTouchMode = false
        nameEdit.setOnClickListener(this)

        pinColorEdit.isFocusableInTouchMode = false
        pinColorEdit.setOnClickListener(this)

        // The date added field is read-only: it is disabled and never registered with this click
        // listener.
        dateAddedEdit.isEnabled = false
        dateAddedEdit.isClickable = false

        licencePlateEdit.isFocusableInTouchMode = false
        licencePlateEdit.setOnClickListener(this)

        vinEdit.isFocusableInTouchMode = false

        odometerEdit.isFocusableInTouchMode = false
        odometerEdit.setOnClickListener(this)

        // header is nullable, so layouts without one are skipped.
        header?.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        if (view == header || view == editIcon) {
            listener.editImage()
        } else if (view == camera) {
            Toast.makeText(view.context, "to be implemented", Toast.LENGTH_SHORT).show()
        } else if (view == nameEdit) {
            // A null name is sent as an empty string, keeping the Listener contract that name is
            // never null.
            listener.showEditCarNameDialog(vehicle.vehicle.name ?: "")
        } else if (view == pinColorEdit) {
            // decoration!! throws if the vehicle has no decoration, while the color itself may
            // still be null.
            listener.showPinColorsList(vehicle.decoration!!.color)
        } else if (view == licencePlateEdit) {
            listener.showSetLicencePlateDialog(vehicle.vehicle.licensePlate ?: "")
        } else if (view == vinEdit) {
            // isEmpty treats both null and "" as absent, so a tap does nothing once a VIN has been
            // detected.
            if (TextUtils.isEmpty(vehicle.vehicle.detectedVIN)) {
                listener.showEditVinDialog(vehicle.vehicle.vin ?: "")
            }
        } else if (view == odometerEdit) {
            val odometer = vehicle.vehicle.odometer
            // The reading is passed only if VehicleUtils says the user set it; otherwise null is
            // passed even when the vehicle reports an odometer.
            listener.showEditOdometerDialog(odometer?.takeIf {
                VehicleUtils.hasOdometerBeenSetByUser(vehicle.vehicle)
            })
        }
    }

    /**
     * A null url shows the placeholder drawable; otherwise Picasso loads the image asynchronously
     * into the retained target. Without image API support, the photo and edit icon are hidden and
     * the figure and background are shown instead.
     */
    fun setVehicleImage(url: String?, decoration: DecoratedVehicle.Decoration?) {
        if (root.context.supportsVehicleImageApi()) {
            editIcon.visibility = View.VISIBLE
            carImage.visibility = View.VISIBLE
            // The view is made focusable only when accessibility is on, so screen readers can
            // reach it.
            carImage.isFocusable = root.context.accessibilityEnabled()
            carBackground.visibility = View.INVISIBLE
            carFigure.visibility = View.INVISIBLE
            if (url != null) {
                root.context.app.getKoin().get<Picasso>().load(url)
                        .into(onVehicleImageLoadedTarget)
            } else {
                carImage.setImageResource(R.drawable.img_no_car_image_dashboard)
            }
        } else {
            editIcon.visibility = View.INVISIBLE
            carImage.visibility = View.INVISIBLE
            carFigure.visibility = View.VISIBLE
            carFigure.isFocusable = root.context.accessibilityEnabled()
            carBackground.visibility = View.VISIBLE
        }
    }

    interface Listener {
        /**
         * Listeners of this will probably wanna update [DecoratedVehicle]
         * storage as well as showing changes in UI.
         */
        fun updateVehicleStorage(decoratedVehicle: DecoratedVehicle)

        /**
         * Implementers update UI and show edit dialog using given information.
         *
         * @param name is never <tt>null</tt>
         */
        fun showEditCarNameDialog(name: String)

        /**
         * @param selectedColor is never <tt>null</tt>
         */
        fun showPinColorsList(selectedColor: AssetColor?)

        /**
         * @param licence is never <tt>null</tt>
         */
        fun showSetLicencePlateDialog(licence: String)

        /**
         * @param vin is never <tt>null</tt>
         */
        fun showEditVinDialog(vin: String)

        /**
         * @param odometer can be <tt>null</tt>
         */
        fun showEditOdometerDialog(odometer: Odometer?)
        fun showPhotoOptions(requestCode: Int)
        /**
         * Called when the header or the edit icon is tapped.
         */
        fun editImage()
    }
}
