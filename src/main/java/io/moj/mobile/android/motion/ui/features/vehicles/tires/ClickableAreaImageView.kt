package io.moj.mobile.android.motion.ui.features.vehicles.tires

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image with tappable areas. Areas are given in percent of the view's size (0 to 100 on each
 * axis), so they follow the image however large it is drawn. A tap inside an area runs its action;
 * a tap outside every area runs the deselect action, if one is set.
 */
class ClickableAreaImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val areaEffects = mutableListOf<Pair<Rect, Runnable>>()
    private var deselectEffect: Runnable? = null
    private var touchEventDisabled = false

    fun addAreaEffect(areaInPercent: Rect, effect: Runnable) {
        areaEffects.add(areaInPercent to effect)
    }

    fun addDeselectAreaEffect(effect: Runnable) {
        deselectEffect = effect
    }

    /**
     * While disabled, taps are ignored.
     */
    fun setTouchEventDisabled(disabled: Boolean) {
        touchEventDisabled = disabled
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (touchEventDisabled || width == 0 || height == 0) {
            return false
        }
        if (event.action == MotionEvent.ACTION_UP) {
            val xPercent = (event.x * PERCENT / width).toInt()
            val yPercent = (event.y * PERCENT / height).toInt()
            val effect = areaEffects.firstOrNull { it.first.contains(xPercent, yPercent) }?.second ?: deselectEffect
            effect?.run()
            performClick()
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    companion object {
        private const val PERCENT = 100
    }
}
