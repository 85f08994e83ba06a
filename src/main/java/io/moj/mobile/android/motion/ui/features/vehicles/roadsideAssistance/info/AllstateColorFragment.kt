/*
 * Shows a full-screen list of vehicle colors from DRAColors, leaving out DEFAULT, and returns the
 * tapped color to the caller as a Serializable extra with RESULT_OK. The caller's current color
 * goes into the arguments as its key string. onCreateView turns that key back into selectedColor,
 * and the private adapter passes selectedColor to every ColorHolder so the matching row is drawn
 * as selected. List building, the click path and dismissal come from SingleSelectDialogFragment.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.info

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.moj.mobile.android.motion.R
import io.moj.motion.base.analytics.Screen
import io.moj.motion.base.core.model.enums.DRAColors

class AllstateColorFragment : SingleSelectDialogFragment<DRAColors>() {

  companion object {
    const val EXTRA_SELECTED_COLOR = "EXTRA_SELECTED_COLOR"
    private const val EXTRA_RESULT = "EXTRA_RESULT"

    val TAG: String = AllstateColorFragment::class.java.simpleName

    /**
     * The color is stored only when it is non-null, so a null selection gives an empty bundle and
     * onCreateView then reads a null key.
     */
    fun newArguments(selected: DRAColors?) = Bundle().apply {
      selected?.let { putString(EXTRA_SELECTED_COLOR, it.getKey()) }
    }

    fun newInstance(data: DRAColors?) =
      AllstateColorFragment().apply {
        arguments = newArguments(data)
      }

    /**
     * Reads back the value that onItemSelected stored under EXTRA_RESULT.
     */
    fun getColorFromResultIntent(intent: Intent?) = intent?.getSerializableExtra(EXTRA_RESULT) as DRAColors


  }

  private var selectedColor: DRAColors? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Reverses newArguments: the key written there with getKey() is parsed here with
    // DRAColors.fromString.
    selectedColor = DRAColors.fromString(arguments?.getString(EXTRA_SELECTED_COLOR))
    return super.onCreateView(inflater, container, savedInstanceState)
  }

  override val screen: Screen? = null

  override fun initAdapter(): BaseSingleSelectDialogFragmentAdapter<DRAColors, BaseSingleSelectDialogFragmentAdapter.BaseHolder<DRAColors>> = ColorSimpleLineItemAdapter()

  /**
   * The enum is Serializable, so putExtra stores it through the Serializable overload, which
   * getColorFromResultIntent reads back.
   */
  override fun onItemSelected(item: DRAColors) {
    onResult(Activity.RESULT_OK, Intent().apply {
      putExtra(EXTRA_RESULT, item)
    })
    dismiss()
  }

  override fun getTitleResId(): Int = R.string.roadside_assistance_additional_info_select_color_screen_title

  /**
   * Colors keep their enum declaration order. DEFAULT is dropped, and map is used only for the
   * side effect of adding each remaining color to the list.
   */
  override fun requestData() {
    val list = ArrayList<DRAColors>()
    DRAColors.values().filter {
      it != DRAColors.DEFAULT
    }
    .map {
        list.add(it)
      }
    setData(list)
  }

  /**
   * Uses the three-argument ColorHolder.bindHolder instead of the generic one, because it also
   * needs a Context and the current selection.
   */
  private inner class ColorSimpleLineItemAdapter : BaseSingleSelectDialogFragmentAdapter<DRAColors, BaseSingleSelectDialogFragmentAdapter.BaseHolder<DRAColors>>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<DRAColors> {
      return ColorHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_allstate_color, parent, false)
      )
    }

    override fun onBindViewHolder(holder: BaseHolder<DRAColors>, position: Int) {
      (holder as ColorHolder).bindHolder(context!!, getItem(position), selectedColor!!)
      // This listener is the hosting fragment, set in onCreateDialog, so a tap on a row reaches
      // onItemSelected.
      holder.setListener(listener)
    }
  }

}
