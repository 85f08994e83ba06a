/*
 * Feeds PhotoMapCard pages to a ViewPager, creating a PhotoMapCardFragment for each position.
 * Setting cardList copies the list, refreshes every page and then notifies the listener with the
 * new cards.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.repairpal.details

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Pages of photo and map cards. The listener gets the cards each time they are replaced.
 */
class PhotoMapCardsPagerAdapter(
    fm: FragmentManager,
    private val onCardsUpdatedListener: (List<PhotoMapCard>) -> Unit
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * The setter keeps its own copy, so later changes to the caller's list do not reach the pager.
     */
    var cardList: List<PhotoMapCard> = emptyList()
        set(value) {
            field = value.toList()
            notifyDataSetChanged()
            // The listener runs after notifyDataSetChanged, with the adapter already reporting the
            // new count.
            onCardsUpdatedListener(field)
        }

    /**
     * Each call builds a new fragment from the card, which is carried in its arguments.
     */
    override fun getItem(position: Int): Fragment = PhotoMapCardFragment.newInstance(cardList[position])

    override fun getCount() = cardList.size

    /**
     * POSITION_NONE makes the pager drop and rebuild every page on each change, so replaced cards
     * never show stale fragments.
     */
    override fun getItemPosition(item: Any) = POSITION_NONE
}
