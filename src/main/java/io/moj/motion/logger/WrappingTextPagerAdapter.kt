/*
 * Supplies text pages for a ViewPager from a list of strings, with 2n−1 pages for n strings. Each
 * page shows a string picked by wrapping the page index modulo n. The page index is stored as the
 * view tag and returned by getItemPosition, which lets WrapContentViewPager find the current
 * page's child.
 */
package io.moj.motion.logger

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter

class WrappingTextPagerAdapter : PagerAdapter() {

    var data: List<String>? = null
        set(value) {
            field = value
            // Notifying makes the pager rebuild its pages whenever a new list is assigned.
            notifyDataSetChanged()
        }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        // E.g. 3 strings give 5 pages, and a null list gives 0 pages.
        return data?.size?.times(2)?.minus(1) ?: 0
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val textView = LayoutInflater.from(container.context)
                .inflate(R.layout.item_debug_text_body, container, false) as TextView
        textView.tag = Integer.valueOf(position)
        data?.let {
            // With n=3, position 0 shows item (0+4)%3=1, and position 2 shows item 6%3=0.
            val wrappedPosition = (position + it.size + 1) % it.size
            textView.text = it[wrappedPosition]
        }
        container.addView(textView)
        return textView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getItemPosition(obj: Any): Int {
        val tagObject = (obj as? View)?.tag
        if (tagObject != null) {
            // Returns the page index stored in instantiateItem, so the pager treats the view as
            // staying at that index.
            return tagObject.toString().toInt()
        } else {
            return super.getItemPosition(obj)
        }
    }

    /**
     * The middle page, e.g. 5 pages give index 2, which shows item (2+4)%3=0, the first string.
     */
    fun getPositionOfFirstItem(): Int = count / 2
}
