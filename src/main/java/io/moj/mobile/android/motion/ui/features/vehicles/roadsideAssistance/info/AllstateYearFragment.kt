/*
 * Full-screen picker for a vehicle year. It lists years as strings, from next calendar year down
 * to 1980, and returns the tapped one with RESULT_OK under EXTRA_RESULT. Layout, adapter wiring
 * and the click path come from SingleSelectDialogFragment, with StringSimpleLineItemAdapter
 * drawing the rows.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.info

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import io.moj.mobile.android.motion.R
import io.moj.motion.base.analytics.Screen
import org.joda.time.DateTime

class AllstateYearFragment : SingleSelectDialogFragment<String>() {

  companion object {
    val TAG: String = AllstateYearFragment::class.java.simpleName
    private const val EXTRA_RESULT = "EXTRA_RESULT"
    fun newArguments() = Bundle()
    fun newInstance() = AllstateYearFragment().apply {
      arguments = newArguments()
    }

    /**
     * Returns null when the intent is null or has no result extra.
     */
    fun getYearFromResultIntent(intent: Intent?) = intent?.getStringExtra(EXTRA_RESULT)
  }

  override val screen: Screen? = null

  override fun initAdapter(): BaseSingleSelectDialogFragmentAdapter<String, BaseSingleSelectDialogFragmentAdapter.BaseHolder<String>> = StringSimpleLineItemAdapter()

  override fun onItemSelected(item: String) {
    onResult(Activity.RESULT_OK, Intent().apply {
      putExtra(EXTRA_RESULT, item)
    })
    dismiss()
  }

  override fun getTitleResId(): Int = R.string.roadside_assistance_additional_info_select_year_screen_title

  override fun requestData() {
    // Years from next year down to 1980
    val list = ArrayList<String>()
    // The current year comes from the default time zone. For a current year N the list runs from
    // N+1 to 1980 inclusive, which is N−1978 entries.
    for (year in DateTime().year + 1 downTo 1980) {
      list.add(year.toString())
    }
    super.setData(list)
  }

}
