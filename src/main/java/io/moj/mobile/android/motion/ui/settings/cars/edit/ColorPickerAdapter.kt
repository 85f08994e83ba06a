/*
 * List adapter for choosing an asset color. It builds the entries once from the AssetColor values
 * whose showInSelector is set, keeping enum order. Each row shows a radio icon tinted with its
 * color and a label. The selected row's label takes the color, and the others use the theme's body
 * text color. setSelectedColor replaces the selection and redraws the list. Until then the
 * selection is whatever AssetColor.fromString(null) returns.
 */
package io.moj.mobile.android.motion.ui.settings.cars.edit

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.AssetColor

class ColorPickerAdapter(
        private val context: Context
) : BaseAdapter() {

    private val colors: List<AssetColor>
    private var selectedColor: AssetColor

    fun setSelectedColor(color: AssetColor) {
        selectedColor = color
        notifyDataSetChanged()
    }

    init {
        colors = AssetColor.values().filter { it.showInSelector }
        selectedColor = AssetColor.fromString(null)
    }

    override fun getCount(): Int {
        return colors.size
    }

    override fun getItem(i: Int): AssetColor {
        return colors[i]
    }

    override fun getItemId(i: Int): Long {
        // Every item reports ID 0, which works with BaseAdapter's default of unstable IDs.
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var targetView = convertView
        val viewHolder: ColorPickerAdapter.ViewHolder

        // A new row is inflated and gets its holder stored in the tag, while a recycled row reuses
        // the holder from its tag, so findViewById runs once per row view.
        if (targetView == null) {
            targetView =
                    LayoutInflater.from(context).inflate(R.layout.item_color, parent, false)
            viewHolder = ViewHolder(targetView)
            targetView.tag = viewHolder
        } else {
            viewHolder = targetView.tag as ColorPickerAdapter.ViewHolder
        }

        val color = getItem(position)
        // Enum constants are singletons, so identity comparison matches equality.
        val selected = color === selectedColor

        @ColorInt val colorInt = ContextCompat.getColor(context, color.getColorId(context))

        viewHolder.colorImageView.setImageResource(if (selected) R.drawable.ic_radio_on else R.drawable.ic_radio_off)
        viewHolder.colorImageView.setColorFilter(colorInt)

        val typedValue = TypedValue()
        // resolveAttribute with resolveRefs true yields the color resource ID behind the theme
        // attribute, which getColor then turns into a color value.
        viewHolder.itemView.context.theme
                .resolveAttribute(R.attr.bodyTextOneColor, typedValue, true)
        val defaultThemeTextColorResId = typedValue.resourceId

        // DEFAULT uses its own label string instead of its stringResId.
        viewHolder.colorTextView.setText(if (color === AssetColor.DEFAULT) R.string.vehicle_color_default else color.stringResId)
        viewHolder.colorTextView.setTextColor(
                if (selected) colorInt else ContextCompat.getColor(
                        context,
                        defaultThemeTextColorResId
                )
        )

        return targetView
    }

    private class ViewHolder internal constructor(internal val itemView: View) {
        internal val colorImageView: ImageView
        internal val colorTextView: TextView

        init {

            colorImageView = itemView.findViewById<View>(R.id.img_color) as ImageView
            colorTextView = itemView.findViewById<View>(R.id.txt_model_label) as TextView
        }
    }
}
