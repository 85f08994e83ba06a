/*
 * show creates a VinDialogFragment that carries the vehicle id in its arguments, so the id
 * survives when the system recreates the fragment. The fragment builds an alert dialog around an
 * upper-case text field limited to 17 characters. Save sends a Vehicle that holds only the VIN as
 * an update of that vehicle, and a toast reports the result. Cancel, or an entry that is blank
 * after trimming, sends nothing.
 */
package io.moj.mobile.android.motion.ui.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import io.moj.java.sdk.model.Vehicle
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import org.koin.android.ext.android.getKoin
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Asks for the VIN of a vehicle that has none yet (services such as repair estimates need it) and
 * saves it to the vehicle.
 */
class EnterVinDialog(
    private val context: Context,
    private val fragmentManager: FragmentManager
) {

    fun show(vehicleId: String) {
        VinDialogFragment.newInstance(vehicleId).show(fragmentManager, VinDialogFragment.TAG)
    }

    class VinDialogFragment : DialogFragment() {

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // newInstance is what sets this argument; a fragment created any other way throws
            // here.
            val vehicleId = requireArguments().getString(ARG_VEHICLE_ID)!!
            // Toasts use the application context because the reply can arrive after the dialog and
            // its activity are gone.
            val appContext = requireContext().applicationContext
            val editText = EditText(requireContext()).apply {
                // The keyboard offers capitals, while the AllCaps filter also upper-cases pasted
                // text and LengthFilter stops input at VIN_LENGTH.
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                filters = arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(VIN_LENGTH))
                setHint(R.string.car_profile_vin)
            }
            // The API client comes from the Koin container.
            val mojioClient = getKoin().get<MojioClient>()
            return AlertDialog.Builder(requireContext())
                .setTitle(R.string.enter_vin_title)
                .setMessage(R.string.enter_vin_message)
                .setView(editText)
                .setPositiveButton(R.string.save) { _, _ ->
                    val vin = editText.text.toString().trim()
                    // Blank input sends nothing, but the dialog still closes because the positive
                    // button dismisses it.
                    if (vin.isEmpty()) return@setPositiveButton
                    // Only vin is set; every other field keeps the default of a new Vehicle.
                    val vehicle = Vehicle().apply { this.vin = vin }
                    // When v2Api is null, no request is sent and no toast appears.
                    mojioClient.v2Api?.updateVehicle(vehicleId, vehicle)?.enqueue(object : Callback<Vehicle> {
                        override fun onResponse(call: Call<Vehicle>, response: Response<Vehicle>) {
                            // Any response outside 2xx is reported as a failed save.
                            val message = if (response.isSuccessful) R.string.enter_vin_saved else R.string.enter_vin_failed
                            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show()
                        }

                        // A call that never got a response, such as one with no network, is
                        // reported the same way.
                        override fun onFailure(call: Call<Vehicle>, t: Throwable) {
                            Toast.makeText(appContext, R.string.enter_vin_failed, Toast.LENGTH_SHORT).show()
                        }
                    })
                }
                .setNegativeButton(android.R.string.cancel, null)
                .create()
        }

        companion object {
            /**
             * show uses this tag when it adds the fragment.
             */
            val TAG: String = VinDialogFragment::class.java.simpleName
            private const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"

            /** A vehicle identification number has 17 characters. */
            private const val VIN_LENGTH = 17

            fun newInstance(vehicleId: String): VinDialogFragment = VinDialogFragment().apply {
                arguments = Bundle().apply { putString(ARG_VEHICLE_ID, vehicleId) }
            }
        }
    }
}
