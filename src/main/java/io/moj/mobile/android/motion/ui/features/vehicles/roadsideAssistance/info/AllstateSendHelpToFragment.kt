/*
 * Bottom sheet offering two destinations for help: the user's car location or another location.
 * Tapping either row dismisses the sheet and then calls the matching method on the OnClickListener
 * given to setListener. If no listener is set, taps are ignored and the sheet stays open. A
 * BottomSheetCallback also dismisses the fragment once the sheet is dragged to the hidden state.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.info

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.moj.mobile.android.motion.R

class AllstateSendHelpToFragment : BottomSheetDialogFragment(), View.OnClickListener {

  companion object {
    val TAG: String = AllstateSendHelpToFragment::class.java.simpleName

    fun newArguments() = Bundle()

    fun newInstance() = AllstateSendHelpToFragment().apply {
      arguments = newArguments()
    }
  }

  private var listener: OnClickListener? = null

  /**
   * Inflates the two-option layout and wires both rows to onClick, then hooks into the sheet's
   * behavior.
   */
  override fun setupDialog(dialog: Dialog, style: Int) {
    super.setupDialog(dialog, style)
    val contentView = View.inflate(context, R.layout.fragment_send_help_to_layout, null)
    dialog.setContentView(contentView)
    (contentView.findViewById<View>(R.id.send_to_my_car_location_layout)).setOnClickListener(this)
    (contentView.findViewById<View>(R.id.send_to_another_location_layout)).setOnClickListener(this)

    // The sheet container that wraps contentView sits in a CoordinatorLayout, so its layout params
    // carry the behavior that controls dragging.
    val params = (contentView.parent as View).layoutParams as CoordinatorLayout.LayoutParams
    val behavior = params.behavior
    // The hidden-state callback is attached only when the behavior really is a
    // BottomSheetBehavior.
    if (behavior is BottomSheetBehavior<*>) {
      behavior.addBottomSheetCallback(mBottomSheetBehaviorCallback)
    }
  }

  override fun onClick(v: View) {
    // Returns before the when block, so without a listener nothing is dismissed either.
    listener ?: return
    when (v.id) {
      R.id.send_to_my_car_location_layout -> {
        // Dismisses first, then notifies, so the listener runs after the sheet has been asked to
        // close.
        dismiss()
        listener?.onSendToMyCarSelected()
      }
      R.id.send_to_another_location_layout -> {
        dismiss()
        listener?.onSendToAnotherLocationSelected()
      }
      else -> {

      }
    }
  }

  /**
   * This is a property initializer, so it is set when the fragment is constructed and is ready
   * before setupDialog uses it.
   */
  private val mBottomSheetBehaviorCallback = object : BottomSheetBehavior.BottomSheetCallback() {

    override fun onStateChanged(bottomSheet: View, newState: Int) {
      // Once the user swipes the sheet away, this dismisses the fragment as well.
      if (newState == BottomSheetBehavior.STATE_HIDDEN) {
        dismiss()
      }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
    }
  }

  fun setListener(listener: OnClickListener) {
    this.listener = listener
  }

  /**
   * The host implements this to learn which of the two rows was tapped.
   */
  interface OnClickListener {
    fun onSendToMyCarSelected()
    fun onSendToAnotherLocationSelected()
  }
}
