/*
 * Builds a document list screen: a RecyclerView backed by DocumentListAdapter, a progress overlay
 * and an optional add-document button whose clicks go to the Listener. Documents enter through
 * setDocuments, which wraps each one in a DocumentListItem with the current assetName, so
 * assetName must be set first. Selection queries read the adapter's items. Select mode switches
 * the adapter and hides the add button.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.glovebox.list

import android.annotation.SuppressLint
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.model.enums.DocumentCategory
import io.moj.motion.base.core.model.enums.getAccessibilityAddDocumentTitleRes
import io.moj.motion.data.model.glovebox.Document

class DocumentListPresenter(
    view: View,
    documentCategory: DocumentCategory,
    private val listener: Listener
) {

    private val adapter = DocumentListAdapter(documentCategory, false, listener)
    private val list: RecyclerView = view.findViewById(R.id.list)
    private val progressBar: FrameLayout = view.findViewById(R.id.progress)
    /**
     * This is read only when setDocuments builds items, so changing it later leaves existing items
     * with the old name.
     */
    var assetName: String = ""
    /**
     * findViewById gives null when the layout lacks this view, so every use below is a safe call.
     */
    private val fabAddDocument: FloatingActionButton? = view.findViewById(R.id.fab_add_document)

    init {
        list.layoutManager = LinearLayoutManager(view.context)
        list.adapter = adapter
        // The list stays hidden until setLoading(false) shows it.
        list.visibility = View.GONE
        fabAddDocument?.let { fabAdd ->
            fabAdd.setupAccessibility()
            fabAdd.setOnClickListener { listener.onAddNewDocument() }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setDocuments(value: List<Document>) {
        // Every new item gets the default isSelected of false.
        adapter.setItems(value.map { DocumentListItem(it, assetName) })
    }

    fun getDocuments(): List<Document> {
        return adapter.items.map { it.document }
    }

    fun getSelectedDocuments(): List<String> {
        return adapter.items
            .filter { it.isSelected }.map { it.document.id!! }
    }

    fun getSelectedDocumentsCount(): Int {
        return adapter.items.count { it.isSelected }
    }

    fun setLoading(value: Boolean) {
        list.visibility = if (value) View.GONE else View.VISIBLE
        // The list and the progress bar are always shown opposite each other, and getLoading reads
        // the progress bar's visibility back as the loading state.
        progressBar.visibility = if (value) View.VISIBLE else View.GONE
    }

    fun getLoading(): Boolean {
        return progressBar.visibility == View.VISIBLE
    }

    private fun FloatingActionButton.setupAccessibility() {
        ViewCompat.setAccessibilityDelegate(this, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(
                host: View,
                info: AccessibilityNodeInfoCompat?
            ) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                context.run {
                    // Inside context.run, contentDescription still refers to the button, because
                    // Context has no such property. It is reassigned each time node info is
                    // initialized.
                    contentDescription =
                        adapter.parentCategory.getAccessibilityAddDocumentTitleRes().run {
                            getString(this)
                        }
                    val dialogTitle = getString(R.string.accessibility_glovebox_dialog_title, getString(R.string.accessibility_glovebox_add_button_document_title))
                    // This labels the click action spoken by accessibility services as opening the
                    // add-document dialog.
                    val action = AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, getString(R.string.accessibility_glovebox_open_dialog_action_title, dialogTitle))
                    info?.run {
                        addAction(action)
                    }
                }
            }
        })
    }

    fun enableSelectMode() {
        adapter.isSelectMode = true
        // The button is hidden so that documents cannot be added while selecting.
        fabAddDocument?.visibility = View.GONE
    }

    fun disableSelectMode() {
        adapter.isSelectMode = false
        fabAddDocument?.visibility = View.VISIBLE
    }


    interface Listener : DocumentListAdapter.Listener {
        fun onAddNewDocument()
    }
}
