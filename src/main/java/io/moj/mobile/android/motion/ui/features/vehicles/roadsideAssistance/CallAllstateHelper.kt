/*
 * Places phone calls to a roadside assistance number from a fragment, asking for the CALL_PHONE
 * permission first when it is missing. Each call attempt either dials at once or stores the number
 * in pendingNumber and requests the permission. The hosting fragment must forward its permission
 * result to onRequestPermissionsResult. That method then dials the stored number or, when none was
 * stored, the number from resources.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import io.moj.java.sdk.logging.Log
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.home.contextualcard.RoadsideRequestOptionBottomSheetFragment
import io.moj.motion.base.analytics.Event
import java.util.Locale

class CallAllstateHelper(private val fragment: Fragment) {

  /**
   * Null means the resource number should be dialed; tryCallingAllstate resets it so an earlier
   * custom number is not dialed after the grant.
   */
  private var pendingNumber: String? = null

  fun onRequestPermissionsResult(requestCode: Int) {
    if (requestCode != REQUEST_CODE_REQUEST_PERMISSIONS) {
      Log.d(TAG, "Got unexpected permission result: $requestCode")
      return
    }
    // The grant is re-checked rather than read from the result arrays; if it is still denied,
    // nothing happens and pendingNumber is kept.
    if (hasCallPhonePermissions())
      callNumber(pendingNumber ?: fragment.requireContext().getString(R.string.roadside_assistance_analog_phone_number))
  }

  fun tryCallingNumber(number: String) {
    if (hasCallPhonePermissions()) {
      // The fragment is closed before dialing only when it is the roadside bottom sheet.
      val rsBottomSheet = fragment as? RoadsideRequestOptionBottomSheetFragment
      rsBottomSheet?.dismiss()
      callNumber(number)
    } else {
      pendingNumber = number
      fragment.requestPermissions(arrayOf(Manifest.permission.CALL_PHONE),
        REQUEST_CODE_REQUEST_PERMISSIONS
      )
    }
  }

  fun tryCallingAllstate() {
    if (hasCallPhonePermissions()) {
      val rsBottomSheet = fragment as? RoadsideRequestOptionBottomSheetFragment
      rsBottomSheet?.dismiss()
      callNumber(fragment.requireContext().getString(R.string.roadside_assistance_analog_phone_number))
    } else {
      pendingNumber = null
      fragment.requestPermissions(arrayOf(Manifest.permission.CALL_PHONE),
        REQUEST_CODE_REQUEST_PERMISSIONS
      )
    }
  }

  private fun callNumber(phoneNumber: String) {
    val context = fragment.context
    // With no context or no telephony feature, a short toast is shown and no call event is
    // tracked.
    if (context == null || !context.packageManager
        .hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
      Toast.makeText(context, R.string.error_hardware_not_available_on_device,
        Toast.LENGTH_SHORT
      ).show()
      return
    }

    Event.SETTINGS_ROADSIDE_ASSISTANCE_TAP_CALL_NOW.track(context)

    // For example, "5551234" becomes the URI "tel:5551234".
    val uri = Uri.parse(String.format(Locale.US, PHONE_NUMBER, phoneNumber))
    val dialIntent = Intent(Intent.ACTION_CALL, uri)
    fragment.startActivity(dialIntent)
  }

  private fun hasCallPhonePermissions(): Boolean =
    ContextCompat.checkSelfPermission(fragment.requireActivity(),
      Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED

  companion object {
    const val REQUEST_CODE_REQUEST_PERMISSIONS = 97

    private const val PHONE_NUMBER = "tel:%s"
    private val TAG = CallAllstateHelper::class.java.simpleName

    /**
     * Builds the same ACTION_CALL intent for the resource number without checking permission or
     * telephony, so the caller must handle both.
     */
    fun getCallAllstateIntent(context: Context): Intent {
      val allstatePhoneNumber =
        String.format(Locale.US, PHONE_NUMBER,
          context.getString(R.string.roadside_assistance_analog_phone_number)
        )
      val uri = Uri.parse(allstatePhoneNumber)
      return Intent(Intent.ACTION_CALL, uri)
    }
  }
}
