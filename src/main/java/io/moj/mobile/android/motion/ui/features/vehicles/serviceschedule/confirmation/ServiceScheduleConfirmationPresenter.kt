/*
 * Drives a service-confirmation form made of a distance field, a service-date field and the
 * right-hand action button of a shared bottom view. At construction it sets the distance hint from
 * the user's distance unit, shows the current date, and re-checks the button on every distance
 * edit. updateVehicle fills the distance from the vehicle odometer, and displayServiceDate stores
 * and shows a picked timestamp. Both re-check the button. getUpdatedSchedule then reads the stored
 * date and the typed distance to build the completed items for the request.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.serviceschedule.confirmation

import android.view.View
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import com.google.android.material.textfield.TextInputLayout
import io.moj.java.sdk.model.Vehicle
import io.moj.java.sdk.model.enums.DistanceUnit
import io.moj.java.sdk.utils.TimeUtils
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.extension.filterNonDigits
import io.moj.mobile.android.motion.ui.shared.BottomViewPresenter
import io.moj.motion.base.core.model.CompletedItem
import io.moj.motion.base.core.model.ServiceItem
import io.moj.motion.base.core.model.UpdatedServiceSchedule
import io.moj.motion.base.util.UnitConversionManager
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ServiceScheduleConfirmationPresenter(
    root: View,
    private val unitConversionManager: UnitConversionManager,
    private val bottomViewPresenter: BottomViewPresenter
) {

    private val milesEditText: EditText = root.findViewById(R.id.input_distance)
    private val containerDistance: TextInputLayout = root.findViewById(R.id.container_distance)
    private val serviceDateEditText: EditText = root.findViewById(R.id.input_service_date)
    /**
     * Two-digit month and day, then a four-digit year, formatted with the device locale.
     */
    private val dateFormat = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
    /**
     * Groups thousands, so a distance of 12345 is shown as 12,345.
     */
    private val decimalFormat = DecimalFormat(MILEAGE_DECIMAL_FORMAT)

    /**
     * Set to the current time in init, so getUpdatedSchedule has a date even if the user never
     * picks one.
     */
    private var serviceDate: Long? = null
    private var vehicle: Vehicle? = null

    init {
        containerDistance.hint = root.context.getString(
            if (unitConversionManager.distanceUnit == DistanceUnit.MILES) {
                R.string.service_schedule_hint_miles
            } else {
                R.string.kilometers
            }
        )

        displayServiceDate(Date().time)
        milesEditText.doAfterTextChanged { validateActionButton() }
    }

    fun displayServiceDate(timestamp: Long) {
        this.serviceDate = timestamp
        serviceDateEditText.setText(dateFormat.format(Date(timestamp)))

        validateActionButton()
    }

    fun updateVehicle(vehicle: Vehicle) {
        this.vehicle = vehicle
        // A null odometer shows 0. Otherwise the value goes through unitConversionManager.convert
        // and is rounded, so a converted 1234.6 is shown as 1,235.
        milesEditText.setText(decimalFormat.format(vehicle.odometer?.let { it ->
            Math.round(unitConversionManager.convert(it))
        } ?: 0))

        validateActionButton()
    }

    fun getUpdatedSchedule(serviceDistance: Int, distanceUnit: String, serviceItems: ArrayList<ServiceItem>?, state: String)
            : UpdatedServiceSchedule {

        // A null list gives no completed items. Every item gets the same date, unit, odometer and
        // state.
        val completedItems = serviceItems?.map { item ->
            CompletedItem(
                date = TimeUtils.convertMillisToTimestamp(serviceDate),
                itemId = item.itemId,
                odometerUnit = distanceUnit,
                odometer = milesEditText.text.toString().filterNonDigits().toInt(),
                state = state
            )
        } ?: listOf()

        return UpdatedServiceSchedule(
            completedItems = completedItems,
            serviceInterval = serviceDistance
        )
    }

    private fun validateActionButton() {
        // The right button is enabled only while both the distance and the date fields have
        // non-blank text.
        bottomViewPresenter.enableRight(!milesEditText.text.isNullOrBlank() && !serviceDateEditText.text.isNullOrBlank())
    }

    companion object {

        private const val DATE_FORMAT = "MM/dd/yyyy"
        private const val MILEAGE_DECIMAL_FORMAT = "#,###"

    }

}
