package io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import io.moj.mobile.android.motion.ui.shared.AlertDialogFragment
import io.moj.motion.base.core.BaseFragment

/**
 * Base of the screens hosted by [RoadsideAssistanceActivity]. It puts the screen title on the
 * activity, offers the "call for help" dialog and hands location picks back to the activity.
 */
abstract class BaseAllstateFragment : BaseFragment() {

    val allstateActivity: RoadsideAssistanceActivity?
        get() = activity as? RoadsideAssistanceActivity

    /**
     * 0 keeps the activity title as it is.
     */
    @StringRes
    abstract fun getTitleResId(): Int

    /**
     * The screen title, as read by the screens.
     */
    @get:JvmName("titleResIdValue")
    val titleResId: Int
        get() = getTitleResId()

    override fun onResume() {
        super.onResume()
        getTitleResId().takeIf { it != 0 }?.let { allstateActivity?.setTitle(it) }
    }

    /**
     * Asks whether to call the roadside provider instead. The positive button dials; the result
     * reaches [fragment]'s onActivityResult, which passes it to this class.
     */
    fun showCallAllstateDialog(
        fragment: Fragment,
        @StringRes titleResId: Int,
        @StringRes messageResId: Int,
        @StringRes negativeResId: Int,
        @StringRes positiveResId: Int
    ) {
        val context = context ?: return
        dialogHelper?.show(
            AlertDialogFragment.Builder(context)
                .title(titleResId)
                .message(messageResId)
                .negativeButton(negativeResId)
                .positiveButton(positiveResId)
                .target(fragment, REQUEST_CODE_CALL_ALLSTATE_DIALOG)
                .build(),
            TAG_CALL_ALLSTATE_DIALOG
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_CALL_ALLSTATE_DIALOG -> if (resultCode == Activity.RESULT_OK) {
                CallAllstateHelper(this).tryCallingAllstate()
            }
            RoadsideAssistanceActivity.REQUEST_CODE_EDIT_LOCATION,
            RoadsideAssistanceActivity.REQUEST_CODE_TOW_DESTINATION ->
                allstateActivity?.onLocationPicked(requestCode, resultCode, data)
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == CallAllstateHelper.REQUEST_CODE_REQUEST_PERMISSIONS) {
            CallAllstateHelper(this).onRequestPermissionsResult(requestCode)
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * True when the app may dial directly.
     */
    protected fun hasCallPhonePermissions(): Boolean {
        val context = context ?: return false
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) ==
            PackageManager.PERMISSION_GRANTED
    }

    protected fun callAllState() {
        CallAllstateHelper(this).tryCallingAllstate()
    }

    companion object {
        private const val REQUEST_CODE_CALL_ALLSTATE_DIALOG = 90
        private const val TAG_CALL_ALLSTATE_DIALOG = "TAG_CALL_ALLSTATE_DIALOG"
    }
}
