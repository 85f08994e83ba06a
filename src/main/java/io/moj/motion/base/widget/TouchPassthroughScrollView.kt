/*
 * Lets touches on registered child views go past the scroll view's interception. The check
 * compares each child's on-screen bounds with the event's raw screen coordinates. When a child is
 * hit, the listener is told and the scroll view declines to intercept, so the event reaches the
 * child. Otherwise NestedScrollView's normal interception applies.
 */
package io.moj.motion.base.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.widget.NestedScrollView

class TouchPassthroughScrollView : NestedScrollView {
    /**
     * Checked in the order they were added, and only the first hit is reported. Adding the same
     * view twice is not prevented.
     */
    private val touchableChildren: ArrayList<View> = ArrayList()
    private var listener: OnTouchPassthroughListener? = null
    /**
     * hitRect and childLocation are reused on every event, which avoids allocating objects per
     * touch.
     */
    private val hitRect = Rect()
    private val childLocation = intArrayOf(0, 0)

    interface OnTouchPassthroughListener {
        fun onTouchPassthrough(child: View, event: MotionEvent)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        for (child in touchableChildren) {
            // The hit test compares the child's screen location with the event's raw coordinates.
            child.getLocationOnScreen(childLocation)
            hitRect.left = childLocation[0]
            hitRect.right = childLocation[0] + child.width
            hitRect.top = childLocation[1]
            hitRect.bottom = childLocation[1] + child.height
            if (hitRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                // The listener is optional. Without one, returning false still lets the touch
                // through.
                listener?.onTouchPassthrough(child, event)
                return false
            }
        }
        return super.onInterceptTouchEvent(event)
    }

    fun addTouchableChild(childView: View) {
        touchableChildren.add(childView)
    }

    fun setOnTouchPassthroughListener(listener: OnTouchPassthroughListener) {
        this.listener = listener
    }
}
