/*
 * Generic RecyclerView adapter for the single-choice dialogs. It keeps its own copy of the items
 * and lets each row holder report a tap to an OnItemClickListener. A holder only knows its item
 * and listener if the subclass's onBindViewHolder calls setItem, usually through bindHolder, and
 * setListener. StringHolder shows one text line. ColorHolder draws a color swatch, label and
 * checkmark whose look depends on whether the color is selected and whether it is white.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.info

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.model.enums.DRAColors

abstract class BaseSingleSelectDialogFragmentAdapter<T, V : BaseSingleSelectDialogFragmentAdapter.BaseHolder<T>> : RecyclerView.Adapter<V>() {
  private val list: ArrayList<T> = arrayListOf()
  /**
   * Not given to holders at creation. Subclasses pass it to each holder in onBindViewHolder.
   */
  var listener: OnItemClickListener<T>? = null

  override fun getItemCount(): Int = list.size

  /**
   * Copies the items rather than keeping the caller's list, replaces everything shown before, and
   * redraws all rows.
   */
  fun setData(data: ArrayList<T>) {
    list.clear()
    list.addAll(data)
    notifyDataSetChanged()
  }

  fun getItem(position: Int) = list[position]

  /**
   * Each holder registers itself as the click listener for the whole row view, so a tap anywhere
   * on the row counts.
   */
  abstract class BaseHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
    init {
      itemView.setOnClickListener(this)
    }
    internal abstract fun bindHolder(itemData: T)

    /**
     * Sends whichever item was last passed to setItem, so a recycled holder reports the row it now
     * shows.
     */
    override fun onClick(v: View) {
      listener?.onItemSelected(item as T)
    }

    private var item: T? = null


    fun setItem(item: T) {
      this.item = item
    }

    private var listener: OnItemClickListener<T>? = null

    fun setListener(listener: OnItemClickListener<T>?) {
      this.listener = listener
    }
  }

  /**
   * Declared inner, so it can only be created from an adapter instance, as
   * StringSimpleLineItemAdapter does. It needs a txt_title view in the row layout.
   */
  inner class StringHolder(itemView: View): BaseHolder<String>(itemView) {
    private val textView: TextView = itemView.findViewById(R.id.txt_title)
    override fun bindHolder(itemData: String) {
      setItem(itemData)
      textView.text = itemData
    }

  }

  /**
   * Three cases worked through: a selected WHITE row gets a white circle with a thin grey stroke
   * and no tint. A selected non-white row gets a solid black circle tinted to its color, with
   * tinted label and checkmark. An unselected non-white row gets a hollow circle tinted to its
   * color and a greyish-brown label.
   */
  class ColorHolder(itemView: View) : BaseHolder<DRAColors>(itemView) {
    private val colorImageView: ImageView = itemView.findViewById(R.id.img_color)
    private val colorTextView: TextView = itemView.findViewById(R.id.txt_color_label)
    private val checkmarkImageView: ImageView = itemView.findViewById(R.id.img_checkmark)

    fun bindHolder(context: Context, color: DRAColors, selectedColor: DRAColors) {
      setItem(color)

      val isSelected = (color == selectedColor)
      val isWhite = (color == DRAColors.WHITE)
      val isSelectedWhite = (isSelected && isWhite)
      // getColorId gives a color resource id, and ContextCompat turns it into the int used for the
      // tints.
      val colorInt = ContextCompat.getColor(context, color.getColorId(context))
      val colorImageRes = when {
        isSelectedWhite -> R.drawable.shape_circle_solid_white_stroke_thin_grey
        isWhite -> R.drawable.ic_dra_color_white
        isSelected -> R.drawable.shape_circle_solid_black
        else ->  R.drawable.shape_color_picker_hollow_black
      }
      colorImageView.setImageResource(colorImageRes)

      // Clearing the filter for white also removes any tint left behind when a recycled holder
      // last showed another color.
      if (!isWhite) colorImageView.setColorFilter(colorInt) else colorImageView.clearColorFilter()

      // DEFAULT has its own label, even though AllstateColorFragment leaves it out of the list.
      val colorText = if (color == DRAColors.DEFAULT) R.string.vehicle_color_default_color else color.getStringResId()
      colorTextView.setText(colorText)
      colorTextView.setTextColor(if (isSelected && !isWhite) colorInt else ContextCompat.getColor(context, R.color.greyish_brown))

      checkmarkImageView.visibility = if (isSelected) View.VISIBLE else View.GONE
      // The checkmark is visible only for the selected row. The same tint rule as the swatch is
      // applied, so a selected white row gets an untinted checkmark.
      if (!isWhite) checkmarkImageView.setColorFilter(colorInt) else checkmarkImageView.clearColorFilter()
    }

    /**
     * Left empty: ColorHolder must be bound through the three-argument overload, or setItem is
     * never called.
     */
    override fun bindHolder(itemData: DRAColors) = Unit
  }

  interface OnItemClickListener<T> {
    fun onItemSelected(item: T)
  }
}
