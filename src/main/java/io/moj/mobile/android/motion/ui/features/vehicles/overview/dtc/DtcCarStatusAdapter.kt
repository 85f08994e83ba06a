/*
 * Shows diagnostic codes in a RecyclerView as two sections, active codes first and ignored codes
 * second, each with a header row only when it has items. setItems splits the list on each code's
 * ignored flag, prunes updatingDtcs and refreshes everything. The section counts (item count plus
 * one for the header, or zero when empty) drive isHeader, isInActiveSection and getDtcItem, which
 * map flat adapter positions to the two lists. Row taps and the overflow menu choice reach
 * OnItemClickListener as adapter positions, which still include header rows.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.overview.dtc

import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import io.moj.java.sdk.model.enums.RiskSeverity
import io.moj.java.sdk.model.values.DiagnosticCode
import io.moj.mobile.android.motion.R
import io.moj.mobile.module.utility.android.extension.resolveColorAttr
import io.moj.mobile.module.utility.android.validation.SanityUtils
import io.moj.motion.base.util.ContentUtils
import org.joda.time.DateTime
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DtcCarStatusAdapter(private var clickListener: OnItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * getItemViewType returns one of these two values, and onCreateViewHolder treats any value
     * other than the header value as an item row.
     */
    private var VIEW_TYPE_HEADER = 0
    private val VIEW_TYPE_ITEM = 1

    private val activeDtcs = ArrayList<DiagnosticCode>()
    private val ignoredDtcs = ArrayList<DiagnosticCode>()

    companion object {
        private const val DATE_FORMAT = "MM/dd/yyyy"

        private val dateFormat = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
    }

    class HeaderViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val titleTextView = root.findViewById<TextView>(R.id.txt_header)!!
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_HEADER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_header, parent, false)
            return HeaderViewHolder(view)
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dtc, parent, false)

        return DtcItemHolder(view, clickListener)
    }


    /**
     * Keyed by DTC code; a code in here gets a spinner instead of the overflow button when bound.
     * The adapter only ever removes entries, in setItems and clearUpdatingStatus, so entries are
     * added from outside.
     */
    val updatingDtcs = HashMap<String, Boolean>()

    // Whether the position falls within the active section, including its header
    private fun isInActiveSection(position: Int): Boolean {
        val sectionCount = activeDtcSectionCount
        // Example: 3 active codes give a section count of 4, so positions 0 to 3 (header plus
        // three items) are active; with no active codes nothing is.
        return if (sectionCount > 0) (position < sectionCount) else false
    }

    /**
     * Returns null for header rows and NO_POSITION. The "- 1" skips the section's header: with 3
     * active and 2 ignored, position 5 gives 5 - 4 - 1 = 0, the first ignored code, since position
     * 4 is the ignored header.
     */
    fun getDtcItem(position: Int): DiagnosticCode? {
        return if (!isHeader(position) && position != RecyclerView.NO_POSITION) {
            if (isInActiveSection(position)) {
                activeDtcs[position - 1]
            } else {
                val sectionCount = activeDtcSectionCount
                ignoredDtcs[position - sectionCount - 1]
            }
        } else {
            null
        }
    }

    /**
     * One instance handles clicks on both the whole row and the overflow button, because bind
     * registers it on both.
     */
    open class DtcItemHolder(itemView: View, private val clickListener: OnItemClickListener?) :
            RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val container = itemView.findViewById<View>(R.id.container_item)!!
        val dateTextView = itemView.findViewById<TextView>(R.id.txt_date)!!
        val titleTextView = itemView.findViewById<TextView>(R.id.txt_title)!!
        private val overflowButton = itemView.findViewById<ImageView>(R.id.btn_overflow)!!
        val descriptionTextView = itemView.findViewById<TextView>(R.id.txt_description)!!
        val severityIconImageView = itemView.findViewById<ImageView>(R.id.severity_icon)!!
        val spinner = itemView.findViewById<View>(R.id.img_spinner)!!

        /**
         * Exposes the private overflow button's visibility so onBindViewHolder can swap it with
         * the spinner.
         */
        var overflowButtonVisibility: Int
            get() = overflowButton.visibility
            set(value) {
                overflowButton.visibility = value
            }

        /**
         * bind must run before any click, because this reads the lateinit dtc field; bind is also
         * where the click listeners are set, so that order always holds.
         */
        override fun onClick(view: View) {
            if (view == overflowButton) {
                val context = view.context

                val popup = PopupMenu(context, view)
                popup.inflate(R.menu.menu_dtc_ignore)

                // Choosing any item in the popup forwards the current adapter position; returning
                // true marks the selection as handled.
                popup.setOnMenuItemClickListener {
                    clickListener?.onIgnoreDtcClicked(adapterPosition)
                    true
                }

                lateinit var desc: String
                // The single menu item's title reflects the bound code: codes already ignored are
                // offered the unignore text, others the ignore text.
                if (SanityUtils.isTrue(dtc.ignored)) {
                    desc = context.getString(R.string.car_status_issues_dtc_unignore)
                } else {
                    desc = context.getString(R.string.car_status_issues_dtc_ignore)
                }

                popup.menu.findItem(R.id.item_dtc_ignore).title = desc

                // The popup's menu is cast to MenuBuilder so MenuPopupHelper can show it anchored
                // to the overflow button.
                val menuHelper = MenuPopupHelper(context, popup.menu as MenuBuilder, view)
                menuHelper.show()
            } else {
                clickListener?.onItemClicked(adapterPosition)
            }
        }

        private lateinit var dtc: DiagnosticCode

        fun bind(dtc: DiagnosticCode) {
            val itemView = itemView;
            val context = itemView.context;
            this.dtc = dtc;

            severityIconImageView.setImageResource(iconResId)
            severityIconImageView.imageTintList = ColorStateList.valueOf(context.resolveColorAttr(getIconColorResId(dtc)))
            titleTextView.text = getTitleText(dtc)

            dateTextView.text = getDateText(dtc)

            itemView.setOnClickListener(this)
            overflowButton.setOnClickListener(this)

            descriptionTextView.text = getDescriptionText(dtc);

            // Codes whose text contains any of these localized strings never get the overflow
            // button. This only ever hides it, so it depends on onBindViewHolder having reset the
            // visibility before bind runs.
            if (dtc.code.contains(context.getString(R.string.vehicle_dtc_tire_pressure_low)) ||
                    dtc.code.contains(context.getString(R.string.vehicle_dtc_tire_pressure_very_low)) ||
                    dtc.code.contains(context.getString(R.string.vehicle_dtc_tire_pressure_issue)) ||
                    dtc.code.contains(context.getString(R.string.vehicle_timeline_type_oil_level)) ||
                    dtc.code.contains(context.getString(R.string.vehicle_timeline_type_oil_temperature)) ||
                    dtc.code.contains(context.getString(R.string.vehicle_timeline_type_oil_pressure)) ||
                    dtc.code.contains(context.getString(R.string.vehicle_timeline_type_brake_fluid_level_screen_title))) {
                overflowButtonVisibility = View.GONE
            }
        }

        private val iconResId = R.drawable.ic_error_black_24dp

        /**
         * The timestamp is parsed by Joda's DateTime.parse and then formatted as a localized date;
         * a null timestamp, or a null result from the formatter, gives an empty string.
         */
        private fun getDateText(dtc: DiagnosticCode): String {
            return if (dtc.timestamp != null) {
                val dateTime = DateTime.parse(dtc.timestamp)
                ContentUtils.formatLocalizedDate(Date(dateTime.millis)) ?: ""
            } else {
                ""
            }
        }

        private fun getTitleText(dtc: DiagnosticCode): String {
            return dtc.code
        }

        private fun getDescriptionText(dtc: DiagnosticCode): String {
            return dtc.description ?: ""
        }

        /**
         * Returns a theme attribute id, not a color, which bind resolves with resolveColorAttr.
         * HIGH or CRITICAL map to statusThreeColor; MEDIUM, LOW or UNKNOWN map to statusTwoColor;
         * any other value, a null severity included, falls to statusOneColor.
         */
        fun getIconColorResId(dtc: DiagnosticCode): Int {
            val iconColorResId: Int;

            when (dtc.severity) {
                RiskSeverity.HIGH,
                RiskSeverity.CRITICAL -> {
                    iconColorResId = R.attr.statusThreeColor;
                }
                RiskSeverity.MEDIUM,
                RiskSeverity.LOW,
                RiskSeverity.UNKNOWN -> {
                    iconColorResId = R.attr.statusTwoColor;
                }
                else -> {
                    iconColorResId = R.attr.statusOneColor;
                }
            }

            return iconColorResId
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val context = holder.itemView.context

        val value = TypedValue()
        context.theme.resolveAttribute(R.attr.bodyTextOneColor, value, true)

        // A header row in the active section can only be position 0; any other header row is the
        // ignored section's header.
        if (isHeader(position)) {

            val title: String = if (isInActiveSection(position)) {
                context.getString(R.string.car_status_issues_active)
            } else {
                context.getString(R.string.car_status_issues_ignored)
            }
            val itemHolder = (holder as HeaderViewHolder)
            itemHolder.titleTextView.text = title
        } else {
            val itemHolder = holder as DtcItemHolder
            // The !! holds because isHeader was false here, and getDtcItem only returns null for
            // headers or NO_POSITION.
            val dtc = getDtcItem(position)!!

            // Both views are set on every bind because holders are recycled: a holder that last
            // showed an updating code would otherwise keep the spinner.
            if (!updatingDtcs.containsKey(dtc.code)) {
                itemHolder.overflowButtonVisibility = View.VISIBLE
                itemHolder.spinner.visibility = View.GONE
            } else {
                itemHolder.overflowButtonVisibility = View.GONE
                itemHolder.spinner.visibility = View.VISIBLE
            }

            itemHolder.bind(dtc)
        }
    }

    /**
     * Example: 2 active and 3 ignored codes give 3 + 4 = 7 rows; with no codes at all there are 0
     * rows and no headers.
     */
    override fun getItemCount(): Int {
        return activeDtcSectionCount + ignoredDtcSectionCount
    }

    /**
     * Both lists are rebuilt from scratch, keeping the input order within each section.
     */
    fun setItems(dtcs: ArrayList<DiagnosticCode>) {
        activeDtcs.clear()
        ignoredDtcs.clear()

        for (item in dtcs) {
            if (SanityUtils.isTrue(item.ignored)) {
                ignoredDtcs.add(item)
            } else {
                activeDtcs.add(item)
            }
        }

        // Drop updating entries whose ignored state has changed
        for (key in HashMap(updatingDtcs).keys) {
            // Keys are walked over a copy of updatingDtcs, so removing one here does not disturb
            // the outer loop; each key is compared with every incoming code that matches it.
            for (item in dtcs) {
                if (item.code == key) {
                    val updatingIgnored = SanityUtils.isTrue(updatingDtcs[key])
                    // Example: a code stored with false that now arrives with ignored set to true
                    // is removed and its spinner disappears on the refresh; one that still arrives
                    // not ignored is kept.
                    if (updatingIgnored != SanityUtils.isTrue(item.ignored)) {
                        if (updatingDtcs.containsKey(key)) {
                            updatingDtcs.remove(key)
                        }
                    }
                }
            }
        }

        // A full refresh is used because moving a code between sections shifts positions and can
        // add or drop header rows.
        notifyDataSetChanged()
    }

    /**
     * Refreshes the whole list even when the code was not being tracked.
     */
    fun clearUpdatingStatus(code: String?) {
        updatingDtcs.remove(code)
        notifyDataSetChanged()
    }

    /**
     * Both positions are raw adapter positions, headers counted; getDtcItem converts them to
     * codes.
     */
    interface OnItemClickListener {
        fun onItemClicked(position: Int)
        fun onIgnoreDtcClicked(position: Int)
    }

    override fun getItemViewType(position: Int): Int {
        return if (isHeader(position)) VIEW_TYPE_HEADER else VIEW_TYPE_ITEM
    }

    /**
     * With 2 active and 1 ignored code the headers sit at 0 and 3; with no active codes the
     * ignored header moves to position 0.
     */
    private fun isHeader(position: Int): Boolean {
        val activeDtcSectionCount = activeDtcSectionCount
        val ignoredDtcSectionCount = ignoredDtcSectionCount

        return (activeDtcSectionCount > 0 && position == 0) || (ignoredDtcSectionCount > 0 && activeDtcSectionCount == position)
    }

    /**
     * Item count plus one for the header, or 0 so an empty section shows no header.
     */
    private val activeDtcSectionCount: Int
        get() {
            var activeDtcSectionCount = 0
            if (activeDtcs.size > 0) {
                activeDtcSectionCount = activeDtcs.size + 1
            }
            return activeDtcSectionCount
        }

    private val ignoredDtcSectionCount: Int
        get() {
            var ignoredDtcSectionCount = ignoredDtcs.size
            if (ignoredDtcSectionCount > 0) {
                ignoredDtcSectionCount += 1
            } else {
                ignoredDtcSectionCount = 0
            }
            return ignoredDtcSectionCount
        }
}
