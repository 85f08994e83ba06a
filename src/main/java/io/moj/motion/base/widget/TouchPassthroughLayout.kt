package io.moj.motion.base.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * Frame that shows every touch event to its touch listener first and then hands it on to its
 * children as usual, so a wrapped view (e.g. a map) keeps working while the touches are observed.
 */
class TouchPassthroughLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var touchListener: OnTouchListener? = null

    override fun setOnTouchListener(listener: OnTouchListener?) {
        touchListener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        touchListener?.onTouch(this, event)
        return super.dispatchTouchEvent(event)
    }
}
