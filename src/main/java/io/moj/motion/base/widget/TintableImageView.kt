/*
 * Applies a color state list as the image's color filter and keeps it in step with the view's
 * drawable state. The list comes from the tint attribute, or from setColorFilter(ColorStateList).
 * drawableStateChanged re-applies the color only when the list is stateful. The one-argument
 * constructor skips init, so no tint is set until setColorFilter is called.
 */
package io.moj.motion.base.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import io.moj.motion.base.R

class TintableImageView : AppCompatImageView {

    private var tintList: ColorStateList? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(context, attrs, defStyle)
    }

    private fun init(context: Context, attrs: AttributeSet, defStyle: Int) {
        val array = context.obtainStyledAttributes(
            attrs, R.styleable.TintableImageView, defStyle, 0
        )
        try {
            tintList = array.getColorStateList(R.styleable.TintableImageView_tint)
        } finally {
            array.recycle()
        }
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // When no list is set, nothing is re-applied. A list with one fixed color was already
        // applied when it was set.
        tintList?.let {
            if (it.isStateful) {
                updateTintColor()
            }
        }
    }

    fun setColorFilter(tint: ColorStateList) {
        tintList = tint
        // Stores the list so later state changes re-apply it. A state with no matching color gives
        // a transparent filter.
        super.setColorFilter(tint.getColorForState(drawableState, Color.TRANSPARENT))
    }

    private fun updateTintColor() {
        // Only reached from drawableStateChanged after the null check, so the assertion holds.
        setColorFilter(tintList!!.getColorForState(drawableState, Color.TRANSPARENT))
    }
}
