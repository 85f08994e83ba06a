/*
 * Wraps the map fragment's view in a TouchPassthroughLayout and forwards each touch that layout
 * reports to a listener registered with setOnTouchListener. onCreateView builds the wrapper and
 * makes the fragment itself its touch listener. onTouch then passes each event to the weakly held
 * listener.
 */
package io.moj.mobile.android.motion.ui.shared

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.SupportMapFragment
import io.moj.motion.base.widget.TouchPassthroughLayout
import java.lang.ref.WeakReference

class TouchableGoogleMapFragment : SupportMapFragment(), View.OnTouchListener {

    private var touchLayout: TouchPassthroughLayout? = null

    private var listener: WeakReference<View.OnTouchListener>? = null

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        val view = super.onCreateView(layoutInflater, viewGroup, bundle)
        touchLayout = TouchPassthroughLayout(requireActivity())
        touchLayout?.addView(view)
        touchLayout?.setOnTouchListener(this)

        return touchLayout
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Returns false when no listener was set or the weak reference has been cleared, so the
        // event counts as not consumed.
        return listener?.get()?.onTouch(v, event) ?: false
    }

    fun setOnTouchListener(listener: View.OnTouchListener) {
        // Held weakly, so the caller must keep its own strong reference or forwarding silently
        // stops once the listener is collected.
        this.listener = WeakReference(listener)
    }

    companion object {
        fun newInstance(): TouchableGoogleMapFragment {
            return TouchableGoogleMapFragment()
        }

        fun newInstance(options: GoogleMapOptions): TouchableGoogleMapFragment {
            // A plain SupportMapFragment is built only so its arguments bundle, filled from the
            // options, can be copied onto an instance of this subclass.
            val fragment = SupportMapFragment.newInstance(options)

            return TouchableGoogleMapFragment().apply {
                arguments = fragment.arguments
            }
        }
    }
}
