/*
 * Feeds GasStationCard items to a ViewPager, one fragment per card. Assigning cardList refreshes
 * the pager and then reports the new list to the callback.
 */
package io.moj.mobile.android.motion.ui.quick_stop

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class RepairpalServiceCardsPagerAdapter(fm: FragmentManager, private val onCardsUpdatedListener: ((List<GasStationCard>?) -> Unit)) : FragmentStatePagerAdapter(fm) {

  /**
   * The backing field always stays the initial ArrayList. The setter copies the new cards into it
   * rather than replacing it, which is what makes the cast safe.
   */
  var cardList: List<GasStationCard> = arrayListOf()
    set(value) {
      (field as MutableList<GasStationCard>).run {
        this.clear()
        this.addAll(value)
      }
      notifyDataSetChanged()
      onCardsUpdatedListener.invoke(field)
    }

  override fun getItem(position: Int): Fragment = GasStationItemFragment.newInstance(cardList[position])

  override fun getCount() = cardList.size

  /**
   * Marks every page as changed, so notifyDataSetChanged rebuilds all fragments from the new list.
   */
  override fun getItemPosition(item: Any) = POSITION_NONE
}
