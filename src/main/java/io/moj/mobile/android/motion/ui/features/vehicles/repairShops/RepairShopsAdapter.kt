/*
 * Binds repair shops into rows that show a name, a distance with its unit, an address and a
 * five-star rating, and marks one row as selected. Setting shops, selectedByPotion,
 * deselectedAnyShop and a row tap each rebind every row with notifyDataSetChanged. A tap also
 * stores its position and passes that shop to listener. selectedItemPosition is -1 when nothing is
 * selected, so no row matches it and every row gets a white background.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.repairShops

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.moj.java.sdk.model.enums.DistanceUnit
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.util.extension.app
import io.moj.mobile.module.utility.android.extension.resolveColorRes
import io.moj.motion.base.util.UnitConversionManager
import io.moj.motion.data.model.repairshops.RepairShop
import org.koin.android.ext.android.get
import java.text.DecimalFormat
import kotlin.math.roundToInt

class RepairShopsAdapter(private val selectionBackground: Int,
                         internal val listener: (RepairShop) -> Unit) :
    RecyclerView.Adapter<RepairShopsAdapter.ViewHolder>() {

  /**
   * The setter rebinds all rows but leaves selectedItemPosition as it is, so the mark stays on the
   * same index even when the list changes.
   */
  var shops: List<RepairShop> = emptyList()
      set(value) {
        field = value
        notifyDataSetChanged()
      }

  /**
   * Uses at most one decimal place, so 3.46 formats as "3.5" and 4.0 as "4".
   */
  private val distanceFormat by lazy { DecimalFormat("#.#") }

  private var selectedItemPosition: Int = DEFAULT_INDEX_NONE_SELECTED_SHOP

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val view =
        LayoutInflater.from(
            parent.context).inflate(
            R.layout.item_repair_shop,
            parent,
            false)
    return ViewHolder(
        view)
  }

  override fun getItemCount(): Int {
    return shops.size
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    holder.bind()
  }

  /**
   * Changes the mark without calling listener and does not check the position against the list.
   */
  fun selectedByPotion(position: Int) {
    selectedItemPosition = position
    notifyDataSetChanged()
  }

  fun deselectedAnyShop() {
    selectedItemPosition = DEFAULT_INDEX_NONE_SELECTED_SHOP
    notifyDataSetChanged()
  }

  inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val context: Context = itemView.context
    private val star = arrayOfNulls<ImageView>(5)

    init {
      star[0] = itemView.findViewById(R.id.img_star1)
      star[1] = itemView.findViewById(R.id.img_star2)
      star[2] = itemView.findViewById(R.id.img_star3)
      star[3] = itemView.findViewById(R.id.img_star4)
      star[4] = itemView.findViewById(R.id.img_star5)

      // Marks the tapped shop as selected and reports it
      itemView.setOnClickListener {
        // A holder with no position, for example during a layout change, would otherwise index
        // shops with -1.
        if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
        selectedItemPosition = adapterPosition
        notifyDataSetChanged()
        listener(shops[selectedItemPosition])
      }
    }

    fun bind() {
      // Reads adapterPosition rather than the position passed to onBindViewHolder.
      val model = shops[adapterPosition]
      itemView.findViewById<TextView>(R.id.nameTextView).text =
          model.name
      // selectionBackground is used as a color value as it is, while other rows get white resolved
      // from resources.
      itemView.setBackgroundColor(if (adapterPosition == selectedItemPosition) {
        selectionBackground
      } else {
        context.resolveColorRes(R.color.white)
      })
      itemView.findViewById<TextView>(R.id.distanceTextView).text =
          model.distance?.let {
            getFormattedDistance(it, context)
          }
      itemView.findViewById<TextView>(R.id.address1TextView).text =
          model.address?.let { "$it," }
      if (model.averageRating == null) {
        itemView.findViewById<LinearLayout>(R.id.rating).visibility = View.GONE
      } else {
        itemView.findViewById<LinearLayout>(R.id.rating).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.txt_vote_amount).text =
            context.getString(R.string.repair_shops_rating_count, model.ratingCount ?: 0)
        // Get starValue between 0 and 10
        val starValue = ((model.averageRating ?: 0.0) * 2).roundToInt()
        star.indices.forEach {
          // Star i (counted from 0) is full when starValue >= 2i+2, half when it equals 2i+1, and
          // empty otherwise. A rating of 3.7 gives 7, so stars 0 to 2 are full, star 3 is half and
          // star 4 is empty.
          if (starValue >= (it * 2 + 1)) {
            star[it]?.setImageResource(
                if (starValue >= (it * 2 + 2).toInt()) R.drawable.ic_star_black_24dp
                else
                  R.drawable.ic_star_half_black_24dp)
          } else {
            star[it]?.setImageResource(R.drawable.ic_star_border_black_24dp)
          }
        }
      }
    }
  }

  /**
   * Gives text such as "•  3.5 mi", showing mi for MILES and km for any other unit, with the
   * manager fetched through Koin on each call.
   */
  private fun getFormattedDistance(distance: Double, context: Context) =
      "•  ${distanceFormat.format(
          distance)} ${if (context.app
              .get<UnitConversionManager>().distanceUnit == DistanceUnit.MILES) {
        context.getString(R.string.mi)
      } else {
        context.getString(R.string.km)
      }}"

  companion object {
    /**
     * No adapter position is -1, so this value marks no row.
     */
    const val DEFAULT_INDEX_NONE_SELECTED_SHOP = -1
  }
}
