/*
 * Base for full-screen pick-one dialogs. onCreateDialog builds a toolbar and a RecyclerView, gets
 * the adapter from initAdapter, makes this fragment its click listener and stores it, then calls
 * requestData so the subclass can fill it with setData. A tapped row comes back through
 * onItemSelected, which each subclass implements. The toolbar's navigation button only dismisses
 * the dialog.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.info

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.shared.ResultDialogFragment
import io.moj.motion.base.util.setupBackNavigationForAccessibility

abstract class SingleSelectDialogFragment<T> : ResultDialogFragment(),
                                               BaseSingleSelectDialogFragmentAdapter.OnItemClickListener<T>,
                                               View.OnClickListener {

  companion object {
    val TAG = SingleSelectDialogFragment::class.java.simpleName
  }

  /**
   * Stays null until onCreateDialog assigns it, and setData depends on that.
   */
  private var adapter: BaseSingleSelectDialogFragmentAdapter<T, BaseSingleSelectDialogFragmentAdapter.BaseHolder<T>>? = null

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val view = LayoutInflater.from(context).inflate(R.layout.fragment_simple_selector_layout, null, false)
    // The toolbar and recycler ids come from the R classes of other modules, not this app's R.
    view.findViewById<Toolbar>(io.moj.motion.data.R.id.toolbar).apply {
      setTitle(getTitleResId())
      setupBackNavigationForAccessibility(R.attr.bodyTextOneColor)
      setNavigationOnClickListener(this@SingleSelectDialogFragment)
    }
    view.findViewById<RecyclerView>(io.moj.motion.base.R.id.recycler).apply {
      layoutManager = LinearLayoutManager(this@SingleSelectDialogFragment.context)
      // The listener must be set here, because each holder only receives it through setListener in
      // onBindViewHolder.
      adapter = initAdapter().apply {
        listener = this@SingleSelectDialogFragment
      }.also {
        this@SingleSelectDialogFragment.adapter = it
      }
    }

    // Must run after the adapter field is assigned above, because subclasses call setData, which
    // uses adapter!!.
    requestData()
    return AlertDialog.Builder(requireContext(), R.style.AppTheme_Dialog_Fullscreen).setView(view).create()
  }

  /**
   * Registered only as the toolbar's navigation listener, so back navigation closes the dialog
   * without calling onResult.
   */
  override fun onClick(v: View) {
    dismiss()
  }

  @StringRes
  protected abstract fun getTitleResId(): Int

  abstract fun requestData()

  abstract fun initAdapter(): BaseSingleSelectDialogFragmentAdapter<T, BaseSingleSelectDialogFragmentAdapter.BaseHolder<T>>

  /**
   * Only usable from onCreateDialog onwards, once the adapter exists.
   */
  fun setData(data: ArrayList<T>) {
    adapter!!.setData(data)
  }

  /**
   * Draws each String with the item_allstate_year row layout through StringHolder.
   */
  class StringSimpleLineItemAdapter : BaseSingleSelectDialogFragmentAdapter<String, BaseSingleSelectDialogFragmentAdapter.BaseHolder<String>>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<String> {
      return StringHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_allstate_year, parent, false)
      )
    }

    /**
     * bindHolder records the item through setItem, and setListener connects the row to the
     * fragment. Both are needed for a tap to report a value.
     */
    override fun onBindViewHolder(holder: BaseHolder<String>, position: Int) {
      holder.bindHolder(getItem(position))
      holder.setListener(listener)
    }
  }
}
