/*
 * Shows or edits one glovebox document as a list of rows. The arguments decide the mode: without a
 * document id the screen opens straight as a form for a new document, seeded with the category and
 * photo; with an id it loads the document and shows it read-only. showItems swaps between the
 * display and edit adapters and rebuilds the options menu to offer edit or save. syncData runs
 * load and save on the IO dispatcher within the view's lifecycle, reports progress and errors
 * through dialogHelper, and hands a newly created id to GloveBoxActivity.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document

import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.interactor.vehicles.GloveBoxInteractor
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.GloveBoxActivity
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.menu.DocumentDateMenuItem
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.menu.DocumentDisplayAdapter
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.menu.DocumentEditAdapter
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.menu.DocumentMenuAdapter
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.menu.DocumentMenuItem
import io.moj.mobile.module.utility.android.arch.state.BaseResult
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.core.model.enums.DocumentCategory
import io.moj.motion.base.core.model.enums.titleScreen
import io.moj.motion.base.util.setTitleAndSubtitleForAccessibility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.get
import java.util.Calendar
import java.util.Date

/**
 * One glovebox document: shown read-only when opened with a document id (its edit action turns it
 * into a form), or as a form for a new document of the category, saved with the save action.
 */
class DocumentFragment : BaseFragment(), DocumentEditAdapter.OnEditListener,
    DocumentDisplayAdapter.OnPhotoClickListener {

    /**
     * Read lazily from the arguments written by newDisplayInstance or newCreateInstance.
     */
    private val assetId: String by lazy { requireArguments().getString(ARG_ASSET_ID).orEmpty() }
    private val assetName: String? by lazy { requireArguments().getString(ARG_ASSET_NAME) }
    private val documentId: String? by lazy { requireArguments().getString(ARG_DOCUMENT_ID) }
    private val imageUri: Uri? by lazy { requireArguments().getParcelable<Uri>(ARG_IMAGE_URI) }
    private val category: DocumentCategory by lazy {
        // A missing category argument gives the enum's first constant.
        DocumentCategory.values()[requireArguments().getInt(ARG_CATEGORY)]
    }

    /**
     * The mode depends only on whether ARG_DOCUMENT_ID was put. newDisplayInstance always puts it
     * and newCreateInstance never does.
     */
    private val isCreateMode: Boolean get() = documentId == null

    /**
     * Picks which menu onCreateOptionsMenu inflates.
     */
    private var isEditing = false

    /**
     * Set only by showItems. In display mode it stays unset until the load succeeds, hence the
     * isInitialized check before edit. Save is offered only while editing, which showItems has
     * already set up.
     */
    private lateinit var adapter: DocumentMenuAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without this flag, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_document, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitleAndSubtitleForAccessibility(this, assetName, category.titleScreen(requireContext()), true)

        // The layout manager is fixed here, while the adapter is replaced on every showItems call.
        view.findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(context)
        if (isCreateMode) {
            // A new document starts with empty rows for the category, plus the photo if one was
            // given.
            showItems(documentMenuItems(category, null, imageUri, assetName), editing = true)
        } else {
            // Display mode shows nothing until the load finishes.
            syncData(REQUEST_CODE_LOAD_DOCUMENT)
        }
    }

    /** Shows the rows read-only, or as a form when [editing]. */
    private fun showItems(items: List<DocumentMenuItem>, editing: Boolean) {
        // isEditing must be set before invalidateOptionsMenu so the rebuilt menu offers the right
        // action.
        isEditing = editing
        // A new adapter is made on every call, and the rows live in it, so unsaved edits exist
        // only in the current adapter.
        adapter = if (editing) {
            DocumentEditAdapter(category, this)
        } else {
            DocumentDisplayAdapter(category).also { it.listener = this }
        }
        adapter.items = items
        // If the view is already gone, the rows are kept in the adapter but not shown.
        view?.findViewById<RecyclerView>(R.id.list)?.adapter = adapter
        activity?.invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(if (isEditing) R.menu.menu_document_save else R.menu.menu_document_edit, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.save) {
            syncData(REQUEST_CODE_SAVE_DOCUMENT)
            return true
        }
        if (item.itemId == R.id.edit && ::adapter.isInitialized) {
            // Copies the displayed rows into a fresh edit adapter, so editing starts from the
            // loaded values.
            showItems(adapter.items.toList(), editing = true)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun syncData(requestCode: Int) {
        // The interactor is resolved from Koin on each call.
        val interactor = get<GloveBoxInteractor>()
        when (requestCode) {
            // The view lifecycle scope cancels the request when the view is destroyed, so a late
            // result never touches a dead view.
            REQUEST_CODE_LOAD_DOCUMENT -> viewLifecycleOwner.lifecycleScope.launch {
                dialogHelper?.showProgress(R.string.loading)
                // documentId is non-null here, because a load is only requested outside create
                // mode.
                when (val result = withContext(Dispatchers.IO) { interactor.getDocument(documentId!!) }) {
                    is BaseResult.Success -> {
                        dialogHelper?.dismissProgress()
                        showItems(documentMenuItems(category, result.data, null, assetName), editing = false)
                    }
                    is BaseResult.Error -> dialogHelper?.showNetworkError(true, requestCode)
                }
            }
            REQUEST_CODE_SAVE_DOCUMENT -> viewLifecycleOwner.lifecycleScope.launch {
                dialogHelper?.showProgress(R.string.saving)
                // The rows are turned into a Document on the main thread before switching to IO.
                val document = adapter.items.toDocument(assetId, category)
                val result = withContext(Dispatchers.IO) {
                    // Only creation sends the photo. An update sends the document fields alone.
                    if (isCreateMode) interactor.createDocument(assetId, document, imageUri)
                    else interactor.updateDocument(documentId!!, document)
                }
                when (result) {
                    is BaseResult.Success -> {
                        dialogHelper?.dismissProgress()
                        // After a create the host decides what happens next. If the host is not a
                        // GloveBoxActivity, the form simply stays.
                        if (isCreateMode) {
                            (activity as? GloveBoxActivity)?.onDocumentSaved(result.data.id)
                        } else {
                            // After an update the screen shows the document the server returned,
                            // read-only.
                            showItems(documentMenuItems(category, result.data, null, assetName), editing = false)
                        }
                    }
                    is BaseResult.Error -> dialogHelper?.showNetworkError(true, requestCode)
                }
            }
        }
    }

    /**
     * Text rows are edited in place; a date row opens a date picker.
     */
    override fun onMenuItemEdit(item: DocumentMenuItem) {
        // Non-date rows need nothing from the fragment.
        if (item !is DocumentDateMenuItem) {
            return
        }
        // The picker opens on the row's date, or on today if the row has none.
        val calendar = Calendar.getInstance().apply { time = item.date ?: Date() }
        DatePickerDialog(
            requireContext(),
            { _, year, month, dayOfMonth ->
                val date = Calendar.getInstance().apply { set(year, month, dayOfMonth) }.time
                // The picker's month is 0-based like Calendar.MONTH, so it goes straight into set.
                // The time of day is taken from the moment of picking. The row is replaced by a
                // new item of the same type.
                adapter.updateItem(DocumentDateMenuItem(item.type, date))
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    override fun onPhotoClicked(photoUri: Uri) {
        // Hands the photo to any app that views images.
        startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(photoUri, "image/*"))
    }

    companion object {
        /**
         * Argument keys read by the lazy properties above.
         */
        private const val ARG_ASSET_ID = "ARG_ASSET_ID"
        private const val ARG_ASSET_NAME = "ARG_ASSET_NAME"
        private const val ARG_DOCUMENT_ID = "ARG_DOCUMENT_ID"
        private const val ARG_IMAGE_URI = "ARG_IMAGE_URI"
        private const val ARG_CATEGORY = "ARG_CATEGORY"

        /**
         * Tell syncData whether to load or save, and are passed on to showNetworkError.
         */
        private const val REQUEST_CODE_LOAD_DOCUMENT = 1
        private const val REQUEST_CODE_SAVE_DOCUMENT = 2

        /**
         * Always puts a document id, which means display mode.
         */
        fun newDisplayInstance(
            assetId: String,
            assetName: String?,
            documentId: String,
            category: DocumentCategory
        ): DocumentFragment = DocumentFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_ASSET_ID, assetId)
                putString(ARG_ASSET_NAME, assetName)
                putString(ARG_DOCUMENT_ID, documentId)
                putInt(ARG_CATEGORY, category.ordinal)
            }
        }

        /**
         * Puts no document id, which means create mode. imageUri may be null for a document
         * without a photo.
         */
        fun newCreateInstance(
            assetId: String,
            assetName: String?,
            imageUri: Uri?,
            category: DocumentCategory
        ): DocumentFragment = DocumentFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_ASSET_ID, assetId)
                putString(ARG_ASSET_NAME, assetName)
                putParcelable(ARG_IMAGE_URI, imageUri)
                putInt(ARG_CATEGORY, category.ordinal)
            }
        }
    }
}
