/*
 * Shows the glove box documents of one asset for a document category, with a button to add a new
 * one from a photo and multi-select deletion. DocumentsLoaderRepository loads the documents and
 * reports back through onDocumentLoading and onDocumentsLoaded, which pass them to
 * DocumentListPresenter for display. A long press starts an action mode in which the presenter
 * tracks the selection. A confirmed delete sends one request per selected ID in turn, each
 * successful response starting the next. After the last one the list is reloaded from the server
 * and the action mode ends.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.glovebox.list

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.LoggingCallback
import io.moj.mobile.android.motion.data.loader.document.DocumentsLoaderRepository
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.GloveBoxNavigation
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.category
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.toServerType
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.photo.DocumentPhotoSelectorBaseFragment
import io.moj.mobile.android.motion.ui.shared.AlertDialogFragment
import io.moj.mobile.android.motion.util.weak
import io.moj.mobile.module.utility.android.extension.string
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.core.model.enums.DocumentCategory
import io.moj.motion.base.core.model.enums.enabledSubcategories
import io.moj.motion.base.core.model.enums.title
import io.moj.motion.base.util.setTitleAndSubtitleForAccessibility
import io.moj.motion.data.model.glovebox.Document
import org.koin.android.ext.android.getKoin
import retrofit2.Call
import retrofit2.Response

class DocumentListFragment : DocumentPhotoSelectorBaseFragment(), DocumentListPresenter.Listener,
    DocumentsLoaderRepository.Listener, ActionMode.Callback {

    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode; used to retitle or finish
     * the delete mode from selection callbacks.
     */
    private var deleteMode: ActionMode? = null

    /**
     * Read on first access, so the arguments set by newInstance must already be present by then.
     */
    private val assetId: String by lazy {
        arguments.string(ARG_ASSET_ID)
    }

    private lateinit var presenter: DocumentListPresenter
    private lateinit var repository: DocumentsLoaderRepository
    /**
     * Null when no deletion is running; otherwise its position records how far the one-by-one
     * delete chain has got.
     */
    private var documentsByIDForDeletion: ListIterator<String>? = null

    override fun getFragmentLayout(): Int =
        R.layout.fragment_document_list

    override fun getFragmentOptionMenuLayout(): Int =
        0

    override fun getFragmentTitle(): Int =
        0

    /**
     * The presenter is created here, so every presenter call is only valid after the view exists;
     * view!! assumes the base class always inflates one.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        setTitleAndSubtitleForAccessibility(this, assetName, parentCategory.title(requireContext()), true)
        presenter = DocumentListPresenter(view!!, parentCategory, this)
        presenter.assetName = assetName

        val addDocumentButton = view.findViewById<FloatingActionButton?>(R.id.fab_add_document)
        addDocumentButton?.contentDescription = getString(R.string.accessibility_glovebox_add_button_document_title)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Built once the view exists, with the server keys of the parent category and its enabled
        // subcategories as the document types to load.
        repository = DocumentsLoaderRepository(
            requireContext(),
            this,
            getKoin().get(),
            assetId,
            documentTypesToDisplay.toMutableList(),
            false,
            this,
        )

        repository.loadDocuments()
    }

    override fun onResume() {
        super.onResume()

        // Re-links a delete confirmation dialog found under its tag to this fragment and request
        // code, so a dialog that outlived recreation still reports to onActivityResult.
        restoreTargetFragment(TAG_DIALOG_DELETE_DOCUMENT, this, REQUEST_CODE_DELETE_DOCUMENT)

        dialogHelper?.dismissProgress()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops loading so results do not reach a presenter whose view has been torn down.
        repository.abortLoading()
    }

    /**
     * Only RC_SYNC_DOCUMENT triggers a reload; any other request code is ignored.
     */
    override fun syncData(requestCode: Int) {
        when (requestCode) {
            RC_SYNC_DOCUMENT -> repository.loadFromRemote()
        }
    }

    /**
     * Returning false tells the action mode that the menu was not changed.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        deleteMode = mode

        presenter.enableSelectMode()

        mode.menuInflater.inflate(R.menu.menu_delete, menu)

        // The delete item uses an action view, whose clicks do not reach onActionItemClicked, so
        // the click handler is attached directly.
        val actionView = menu.findItem(R.id.delete).actionView
        actionView.setOnClickListener(this::onDeleteDocumentsClick)

        setFormattedTitle(deleteMode!!, presenter.getSelectedDocumentsCount())

        return true
    }

    /**
     * Deselecting the last document, for example going from 1 to 0, finishes the mode, which in
     * turn runs onDestroyActionMode and leaves select mode.
     */
    override fun onDocumentsSelectionChanged(documentsSelected: Int) {
        if (documentsSelected > 0) {
            deleteMode?.let { setFormattedTitle(it, documentsSelected) }
        } else {
            deleteMode?.finish()
        }
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = false

    /**
     * Clearing the iterator makes any later deleteDocuments call stop at its null check.
     */
    override fun onDestroyActionMode(mode: ActionMode) {
        presenter.disableSelectMode()
        documentsByIDForDeletion = null
        this.deleteMode = null
    }

    /**
     * The answer reaches onActivityResult through the dialog's target request code, not through
     * onClick.
     */
    private fun onDeleteDocumentsClick(view: View) {
        context?.let { context ->
            AlertDialogFragment.Builder(context)
                .title(R.string.delete_document_alert_title)
                .message(R.string.delete_document_alert_body_text)
                .cancelable(true)
                .positiveButton(getString(R.string.delete_document_alert_positive_button_title))
                .negativeButton(R.string.cancel)
                .target(this, REQUEST_CODE_DELETE_DOCUMENT)
                .show(parentFragmentManager, TAG_DIALOG_DELETE_DOCUMENT)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a positive answer starts deletion; the iterator walks the IDs selected at that
        // moment.
        if (requestCode == REQUEST_CODE_DELETE_DOCUMENT && resultCode == Activity.RESULT_OK) {
            documentsByIDForDeletion =
                presenter.getSelectedDocuments().listIterator()
            deleteDocuments()
        }
    }

    /**
     * Runs once per step: on the first call hasPrevious is false, so progress is shown a single
     * time. With three IDs, calls one to three each delete one ID after the previous success, and
     * call four finds no next ID, so it reloads and closes the mode.
     */
    private fun deleteDocuments() {
        if (documentsByIDForDeletion == null) {
            return
        }
        if (documentsByIDForDeletion!!.hasPrevious().not()) {
            dialogHelper?.showProgress(R.string.deleting)
        }
        if (documentsByIDForDeletion!!.hasNext()) {
            documentsByIDForDeletion?.next()?.let {
                getKoin().get<MojioClient>().sfApi?.deleteDocument(it)?.enqueue(
                    DocumentDeleteCallback(
                        context,
                        this,
                    ),
                )
            }
        } else {
            refreshDataFromRemote()

            deleteMode?.finish()
        }
    }

    /**
     * Order matters: the reload starts first, then the list is emptied and the loading state set
     * so the deleted documents do not stay visible meanwhile.
     */
    private fun refreshDataFromRemote() {
        repository.loadFromRemote()
        // To prevent displaying old list while refreshing new one.
        dialogHelper?.dismissProgress()
        onDocumentsLoaded(emptyList())
        onDocumentLoading(true)
    }

    /**
     * Ends the chain: no further IDs are sent, and deletions that already succeeded remain.
     */
    private fun deleteFailure() {
        dialogHelper?.dismissProgress()
        dialogHelper?.showNetworkError(true)
    }

    /**
     * Only insurance and receipt taps are tracked; every category then opens the photo selector.
     */
    override fun onAddNewDocument() {
        when (parentCategory) {
            DocumentCategory.INSURANCE -> {
                trackEvent(Event.ADD_DOCUMENT_INSURANCE_PLUS_TAPPED)
            }

            DocumentCategory.RECEIPT -> {
                trackEvent(Event.ADD_DOCUMENT_RECEIPTS_PLUS_TAPPED)
            }

            else -> {
            }
        }

        showPhotoOptionSelectorFragment()
    }

    override fun onDocumentClicked(item: DocumentListItem) {
        // Navigation happens only if the host activity implements GloveBoxNavigation; otherwise
        // the click does nothing.
        val gloveBoxNavigation = activity as? GloveBoxNavigation
        gloveBoxNavigation?.onShowDocumentDisplayScreen(
            assetId,
            assetName,
            item.document.id!!,
            item.document.category(parentCategory),
        )
    }

    override fun onDocumentLongPress() {
        start()
    }

    /**
     * Handle Camera Options.
     */
    override fun onPhotoSelected(imageUri: Uri?) {
        // The image Uri is passed on unchanged, including when it is null.
        val gloveBoxNavigation = activity as? GloveBoxNavigation
        gloveBoxNavigation?.onShowDocumentCreateScreen(imageUri, assetId, parentCategory)
    }

    override fun onDocumentLoading(isLoading: Boolean) {
        presenter.setLoading(isLoading)
    }

    override fun onDocumentsLoaded(documents: List<Document>) {
        presenter.setDocuments(documents)
    }

    /**
     * Casts the host to AppCompatActivity and registers this fragment as the callback, which leads
     * to onCreateActionMode.
     */
    private fun start() {
        (activity as AppCompatActivity?)!!.startSupportActionMode(this)
    }

    private fun setFormattedTitle(actionMode: ActionMode, selectedDocuments: Int) {
        actionMode.title = getString(R.string.glovebox_delete_mode_title, selectedDocuments)
    }

    /**
     * Recomputed on each access: the parent category first, then its enabled subcategories, mapped
     * to server keys with duplicates removed, so two categories sharing one key load it once.
     */
    private val documentTypesToDisplay: List<String>
        get() {
            val categories = mutableListOf(parentCategory)

            categories.addAll(parentCategory.enabledSubcategories(requireContext()))

            return categories.map { it.toServerType().serverKey }.distinct()
        }

    /**
     * Button clicks need no handling here; the delete decision comes through onActivityResult.
     */
    override fun onClick(dialog: DialogInterface, which: Int) = Unit

    private class DocumentDeleteCallback(context: Context?, parent: DocumentListFragment) :
        LoggingCallback<Void>(context, TAG) {
        /**
         * A pending request must not keep the fragment alive; when the reference yields null, both
         * callbacks do nothing.
         */
        private val parentWeekRef by weak(parent)

        override fun onCallbackFailure(call: Call<Void>, t: Throwable) {
            parentWeekRef?.deleteFailure()
        }

        override fun onCallbackResponse(call: Call<Void>, response: Response<Void>) {
            // A delete counts as done only for a successful status with no error body; anything
            // else stops the chain through deleteFailure.
            if (response.isSuccessful && response.errorBody() == null) {
                parentWeekRef?.deleteDocuments()
            } else {
                parentWeekRef?.deleteFailure()
            }
        }
    }

    companion object {

        private val TAG: String = DocumentListFragment::class.java.simpleName

        const val ARG_DOCUMENT_CATEGORY = "DOCUMENT_CATEGORY"
        const val ARG_ASSET_NAME = "ASSET_NAME"

        /**
         * Use to identify network request's callback
         */
        private const val RC_SYNC_DOCUMENT = 0
        private const val ARG_ASSET_ID = "ASSET_ID"
        /**
         * Ties the confirmation dialog's result to the delete flow in onActivityResult and
         * onResume.
         */
        private const val REQUEST_CODE_DELETE_DOCUMENT = 1888
        private const val TAG_DIALOG_DELETE_DOCUMENT = "TAG_DIALOG_DELETE_DOCUMENT"

        fun newInstance(
            assetId: String,
            assetName: String,
            documentCategory: DocumentCategory,
        ): DocumentListFragment {
            val fragment = DocumentListFragment()

            val args = Bundle()
            // The category is stored by its ordinal, so reordering the enum changes which category
            // a saved bundle maps to.
            args.putInt(ARG_DOCUMENT_CATEGORY, documentCategory.ordinal)
            args.putString(ARG_ASSET_ID, assetId)
            args.putString(ARG_ASSET_NAME, assetName)
            fragment.arguments = args

            return fragment
        }
    }
}
