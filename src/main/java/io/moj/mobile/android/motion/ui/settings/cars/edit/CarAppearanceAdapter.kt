/*
 * List adapter for a vehicle model picker. Each row shows a model's icon and label over a circle
 * tinted with the selected color. The circle is solid for the selected model and outlined for the
 * others. Rows come from DecoratedVehicle.Model values with showInSelector set, in declaration
 * order. Each selection setter stores its value and calls notifyDataSetChanged so that visible
 * rows redraw.
 */
package io.moj.mobile.android.motion.ui.settings.cars.edit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.AssetColor
import io.moj.mobile.android.motion.data.model.DecoratedVehicle

class CarAppearanceAdapter(
    private val context: Context
) : BaseAdapter() {

    private val models: List<DecoratedVehicle.Model>

    private var selectedModel: DecoratedVehicle.Model?
    private var selectedColor: AssetColor?

    init {
        models = DecoratedVehicle.Model.values().filter { it.showInSelector }
        // Both selections start from fromString(null), and the owner must set a color before rows
        // are drawn, because getView dereferences selectedColor with !!.
        selectedColor = AssetColor.fromString(null)
        selectedModel = DecoratedVehicle.Model.fromString(null)
    }

    override fun getCount(): Int {
        return models.size
    }

    override fun getItem(i: Int): DecoratedVehicle.Model {
        return models[i]
    }

    /**
     * Every row reports id 0, so rows can only be told apart by position.
     */
    override fun getItemId(i: Int): Long {
        return 0
    }

    override fun getView(i: Int, convertView: View?, parent: ViewGroup): View {
        var view: View? = convertView
        val holder: ViewHolder
        // A recycled row is reused when one is given, and its tag carries the holder, so the
        // findViewById lookups run once per inflated row.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_car_model, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            holder = view.tag as ViewHolder
        }

        val model = getItem(i)
        holder.carModelImageView.setImageResource(model.onlineIconId)

        // Only a row whose model equals the stored selection is drawn solid, so at most one row is
        // filled at a time.
        val isCheckedModel = model == selectedModel
        holder.backgroundView.setImageResource(
            if (isCheckedModel) R.drawable.shape_circle_solid_black else R.drawable.shape_circle_stroke_black
        )
        holder.backgroundView.setColorFilter(
            ContextCompat.getColor(context, selectedColor!!.getColorId(context))
        )

        holder.carModelTextView.setText(model.stringResId)
        return view!!
    }

    fun setSelectedColor(selectedColor: AssetColor) {
        this.selectedColor = selectedColor
        notifyDataSetChanged()
    }

    fun setSelectedModel(selectedModel: DecoratedVehicle.Model) {
        this.selectedModel = selectedModel
        notifyDataSetChanged()
    }

    private class ViewHolder(itemView: View) {

        val backgroundView: ImageView = itemView.findViewById(R.id.view_background)
        val carModelImageView: ImageView = itemView.findViewById(R.id.img_car_model)
        val carModelTextView: TextView = itemView.findViewById(R.id.txt_model_label)
    }


}
