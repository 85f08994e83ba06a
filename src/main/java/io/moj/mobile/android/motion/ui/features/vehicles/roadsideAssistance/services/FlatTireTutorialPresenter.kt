/*
 * Runs a three-step flat tire tutorial inside a given root view. A ViewPager shows one image per
 * step, while separate text views and a circle indicator show the selected step's title,
 * instruction and description. The list from getPages is the only source of content. Its order is
 * the pager order, since both the adapter and updateTutorialUI index it by position. The presenter
 * listens to the pager, and each onPageSelected refreshes the texts and the indicator for the new
 * position.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.services

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.widget.CirclePageIndicator

class FlatTireTutorialPresenter(private val root: View) : ViewPager.OnPageChangeListener {
    companion object {
        private const val FIRST_PAGE = 0
        private const val SECOND_PAGE = 1
        private const val THIRD_PAGE = 2

        /**
         * Builds a new list on every call. All three pages share one title and differ only in
         * image, instruction and description.
         */
        fun getPages(): ArrayList<InstructionPage>	{
            val pages = ArrayList<InstructionPage>()
            pages.add(InstructionPage(FIRST_PAGE, R.string.ra_flat_tier_tutorial_title, R.drawable.spare_in_trunk, R.string.ra_flat_tier_tutorial_instruction_1, R.string.ra_flat_tier_tutorial_instruction_desc_1))
            pages.add(InstructionPage(SECOND_PAGE, R.string.ra_flat_tier_tutorial_title, R.drawable.spare_in_cradle, R.string.ra_flat_tier_tutorial_instruction_2, R.string.ra_flat_tier_tutorial_instruction_desc_2))
            pages.add(InstructionPage(THIRD_PAGE, R.string.ra_flat_tier_tutorial_title, R.drawable.spare_mounted, R.string.ra_flat_tier_tutorial_instruction_3, R.string.ra_flat_tier_tutorial_instruction_desc_3))
            return pages
        }
    }

    data class InstructionPage(
            val pageId: Int,
            val titleResId: Int,
            val pageImageResId: Int,
            val instructionResId: Int,
            val instructionDescResId: Int
    )

    private val pages = getPages()
    private var pageTitleTextView: TextView
    private var pageInstructionTextView: TextView
    private var pageInstructionDescTextView: TextView
    private var pageIndicator: CirclePageIndicator

    /**
     * The views must be found before updateTutorialUI runs. The indicator's page count comes from
     * the adapter, which is 3 here.
     */
    init {
        val vp: ViewPager = root.findViewById(R.id.pager)
        pageTitleTextView = root.findViewById(R.id.txt_flat_tire_tutorial_title)
        pageInstructionTextView = root.findViewById(R.id.txt_flat_tire_tutorial_instruction)
        pageInstructionDescTextView = root.findViewById(R.id.txt_flat_tire_tutorial_desc)
        pageIndicator = root.findViewById(R.id.page_indicator)
        vp.addOnPageChangeListener(this)
        val pagerAdapter = ImagePagerAdapter()
        vp.adapter = pagerAdapter
        pageIndicator.setPageCountDefault(pagerAdapter.count)
        // Fills the texts for page 0 directly, since otherwise they are set only when a page
        // selection is reported.
        updateTutorialUI(FIRST_PAGE)
    }

    /**
     * Expects a position from 0 to pages.size - 1. For example, page 1 sets instruction_2 and
     * instruction_desc_2 and moves the indicator to its second position.
     */
    private fun updateTutorialUI(page: Int) {
        val entry = pages.get(page)
        pageTitleTextView.text = root.context.getText(entry.titleResId)
        pageInstructionTextView.text = root.context.getText(entry.instructionResId)
        pageInstructionDescTextView.text = root.context.getText(entry.instructionDescResId)
        pageIndicator.onPageSelected(page)
    }

    override fun onPageScrollStateChanged(position: Int) {}
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageSelected(index: Int) {
        updateTutorialUI(index)
    }

    /**
     * Creates each page as an ImageView and returns that same view as the page key. That is why
     * isViewFromObject is a plain equality check and destroyItem can cast the key back to View.
     */
    inner class ImagePagerAdapter : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val pageEntry = pages.get(position)
            // The cast requires the root of simple_image_pager_view to be an ImageView; any other
            // root throws ClassCastException.
            val imageView = LayoutInflater.from(container.context).inflate(R.layout.simple_image_pager_view, container, false) as ImageView
            imageView.setImageResource(pageEntry.pageImageResId)
            container.addView(imageView)
            return imageView
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun getCount(): Int {
            return pages.size
        }
    }
}
