package io.moj.mobile.android.motion.ui.home.contextualcard

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import io.moj.mobile.android.motion.ui.home.contextualcard.card.ContextualCard

/**
 * One ContextualCardFragment page per card. Setting [cardList] redraws the pages and reports the
 * new list through [onCardsChanged].
 */
class ContextualCardsPagerAdapter(
    fragmentManager: FragmentManager,
    private val onCardsChanged: (List<ContextualCard>) -> Unit
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    var cardList: List<ContextualCard> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
            onCardsChanged(value)
        }

    override fun getItem(position: Int): Fragment = ContextualCardFragment.newInstance(cardList[position])

    override fun getCount(): Int = cardList.size

    /**
     * Pages are rebuilt on every change, since a position may now hold another card.
     */
    override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE
}
