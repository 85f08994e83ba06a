/*
 * Wraps the map view returned by the superclass inside a TouchPassthroughLayout and hands that
 * wrapper to the framework as the fragment's root view. The wrapper reports its touches to this
 * fragment's onTouch, which forwards them to the single listener set through setOnTouchListener.
 * getView still returns the inner map view, so callers reach the map rather than the wrapper.
 */
package io.moj.motion.base.core.shared

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.SupportMapFragment
import io.moj.motion.base.widget.TouchPassthroughLayout

/**
 * Map fragment that wraps the map view in a [TouchPassthroughLayout] so touch events on the map
 * can be observed through [setOnTouchListener].
 */
class TouchableGoogleMapFragment : SupportMapFragment(), View.OnTouchListener {
    /**
     * Holds the superclass's map view, kept so getView can return it instead of the wrapper.
     */
    private var wrappedView: View? = null
    private var touchLayout: TouchPassthroughLayout? = null
    private var listener: View.OnTouchListener? = null

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        wrappedView = super.onCreateView(layoutInflater, viewGroup, bundle)
        // activity!! throws if the fragment has no activity when the view is created.
        touchLayout = TouchPassthroughLayout(activity!!).apply {
            addView(wrappedView)
            setOnTouchListener(this@TouchableGoogleMapFragment)
        }

        return touchLayout!!
    }

    /**
     * Returns the inner map view, not the TouchPassthroughLayout that onCreateView returned.
     */
    override fun getView(): View?  = wrappedView

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Returns true only when a listener is set and consumes the event. With no listener, or
        // when the listener returns false, the result is false.
        if (listener?.onTouch(v, event) == true) {
            return true
        }
        return false
    }

    fun setOnTouchListener(listener: View.OnTouchListener) {
        this.listener = listener
    }

    companion object {
        fun newInstance(): TouchableGoogleMapFragment {
            return TouchableGoogleMapFragment()
        }

        fun newInstance(options: GoogleMapOptions): TouchableGoogleMapFragment {
            // The temporary SupportMapFragment is built only so its arguments bundle, which holds
            // the options, can be copied.
            val tempFragment = SupportMapFragment.newInstance(options)
            return TouchableGoogleMapFragment().apply {
                arguments = tempFragment.arguments
            }
        }
    }
}
