/*
 * Single host for one vehicle's glovebox, configured by the extras that the companion factories
 * write: a mode, the asset id and name, the category ordinal, and either a document id or an image
 * uri. onCreate adds the first screen for the mode only on a fresh start. The GloveBoxNavigation
 * callbacks then push display or create screens on top. After a save, DocumentFragment calls
 * onDocumentSaved, which either returns the new id to the caller or pops back one screen.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.glovebox

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.category.DocumentSubcategoriesAdapter
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.document.DocumentFragment
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.list.DocumentListFragment
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.motion.base.core.model.enums.DocumentCategory
import io.moj.motion.base.core.model.enums.enabledSubcategories
import io.moj.motion.base.core.model.enums.titleScreen
import io.moj.motion.base.util.setupActionBar

/**
 * Hosts the glovebox screens of one vehicle: the documents of a category, one document, or a new
 * document. Which one is shown first depends on the intent it was started with.
 *
 * A new document started with [newIntentForCreateDocument] ends the activity with RESULT_OK and
 * the document id under [KEY_DOCUMENT_ID].
 */
class GloveBoxActivity : AuthenticatedActivity(), GloveBoxNavigation {

    /**
     * orEmpty turns a missing extra into an empty string instead of null. For example,
     * newIntentForShowDocument may put a null vehicle name.
     */
    private val assetId: String by lazy { intent.getStringExtra(EXTRA_ASSET_ID).orEmpty() }
    private val assetName: String by lazy { intent.getStringExtra(EXTRA_ASSET_NAME).orEmpty() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toolbar)

        // The category travels as its ordinal. A missing extra gives the first constant, and a
        // value outside the enum throws. This only holds while the writer and reader share the
        // same enum order.
        val category = DocumentCategory.values()[intent.getIntExtra(EXTRA_CATEGORY, 0)]
        // The toolbar id comes from another module's R class.
        val toolbar = findViewById<Toolbar>(io.moj.motion.data.R.id.toolbar)
        setupActionBar(toolbar, this, true, assetName, category.titleScreen(this))

        // On recreation the fragment manager restores the screens itself.
        if (savedInstanceState != null) {
            return
        }
        // A missing mode falls back to the list.
        val fragment = when (intent.getIntExtra(EXTRA_MODE, MODE_LIST)) {
            MODE_SHOW_DOCUMENT -> DocumentFragment.newDisplayInstance(
                assetId, assetName, intent.getStringExtra(EXTRA_DOCUMENT_ID).orEmpty(), category
            )
            MODE_CREATE_DOCUMENT -> DocumentFragment.newCreateInstance(
                assetId, assetName, intent.getParcelableExtra(EXTRA_IMAGE_URI), category
            )
            else -> DocumentListFragment.newInstance(assetId, assetName, category)
        }
        addFragment(FRAGMENT_CONTAINER_RES_ID, fragment, false, false)
    }

    override fun onShowDocumentDisplayScreen(
        assetId: String,
        assetName: String,
        documentId: String,
        category: DocumentCategory
    ) {
        // A document opened from the list is pushed on top of it.
        addFragment(
            FRAGMENT_CONTAINER_RES_ID,
            DocumentFragment.newDisplayInstance(assetId, assetName, documentId, category),
            true,
            true
        )
    }

    /**
     * A category with kinds (a receipt's) first asks which kind the new document is; it is kept
     * under that kind.
     */
    override fun onShowDocumentCreateScreen(imageUri: Uri?, assetId: String, category: DocumentCategory) {
        // Kinds are looked up per category. Without any, the create screen opens directly.
        val kinds = category.enabledSubcategories(this)
        if (kinds.isNotEmpty()) {
            // lateinit lets the item listener, built before the dialog, dismiss it. The dialog is
            // assigned below before any item can be tapped.
            lateinit var dialog: AlertDialog
            val list = RecyclerView(this).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = DocumentSubcategoriesAdapter(kinds, object : DocumentSubcategoriesAdapter.Listener {
                    override fun onMenuItemClick(item: DocumentCategory) {
                        dialog.dismiss()
                        // Calls itself with the chosen kind. If that kind has enabled kinds of its
                        // own, another dialog follows; otherwise the create screen opens.
                        onShowDocumentCreateScreen(imageUri, assetId, item)
                    }
                })
            }
            dialog = AlertDialog.Builder(this).setTitle(R.string.glovebox_document_type).setView(list).show()
            // Stops here, so the create screen only opens after a choice. Dismissing the dialog
            // creates nothing.
            return
        }
        addFragment(
            FRAGMENT_CONTAINER_RES_ID,
            DocumentFragment.newCreateInstance(assetId, assetName, imageUri, category),
            true,
            true
        )
    }

    /**
     * Called by the document screen once a document is saved. Opened only to create it, the
     * activity returns its id; otherwise the list is shown again.
     */
    fun onDocumentSaved(documentId: String?) {
        // The check uses the mode the activity was launched with, not the screen that saved.
        if (intent.getIntExtra(EXTRA_MODE, MODE_LIST) == MODE_CREATE_DOCUMENT) {
            // The id may be null, and is passed back as is.
            setResult(RESULT_OK, Intent().putExtra(KEY_DOCUMENT_ID, documentId))
            finish()
        } else {
            // Removes the top screen and shows the one beneath it, for example the list after
            // editing a document opened from it.
            supportFragmentManager.popBackStack()
        }
    }

    companion object {

        /**
         * The extra under which the caller reads the new document's id.
         */
        const val KEY_DOCUMENT_ID = "KEY_DOCUMENT_ID"

        /**
         * The container every glovebox screen is placed in.
         */
        private val FRAGMENT_CONTAINER_RES_ID = R.id.container_content

        /**
         * Extra keys, shared between the factories below and the reads in onCreate and
         * onDocumentSaved.
         */
        private const val EXTRA_MODE = "EXTRA_MODE"
        private const val EXTRA_ASSET_ID = "EXTRA_ASSET_ID"
        private const val EXTRA_ASSET_NAME = "EXTRA_ASSET_NAME"
        private const val EXTRA_CATEGORY = "EXTRA_CATEGORY"
        private const val EXTRA_DOCUMENT_ID = "EXTRA_DOCUMENT_ID"
        private const val EXTRA_IMAGE_URI = "EXTRA_IMAGE_URI"

        /**
         * Modes travel as int extras. MODE_LIST is also the fallback when the extra is missing.
         */
        private const val MODE_LIST = 0
        private const val MODE_SHOW_DOCUMENT = 1
        private const val MODE_CREATE_DOCUMENT = 2

        /**
         * The documents of [category] for the vehicle [assetId].
         */
        fun newIntent(context: Context, assetId: String, assetName: String, category: DocumentCategory): Intent =
            Intent(context, GloveBoxActivity::class.java)
                .putExtra(EXTRA_MODE, MODE_LIST)
                .putExtra(EXTRA_ASSET_ID, assetId)
                .putExtra(EXTRA_ASSET_NAME, assetName)
                .putExtra(EXTRA_CATEGORY, category.ordinal)

        /**
         * vehicleName may be null. It is read back as an empty asset name.
         */
        fun newIntentForShowDocument(
            context: Context,
            vehicleId: String,
            documentId: String,
            category: DocumentCategory,
            vehicleName: String?
        ): Intent = Intent(context, GloveBoxActivity::class.java)
            .putExtra(EXTRA_MODE, MODE_SHOW_DOCUMENT)
            .putExtra(EXTRA_ASSET_ID, vehicleId)
            .putExtra(EXTRA_ASSET_NAME, vehicleName)
            .putExtra(EXTRA_DOCUMENT_ID, documentId)
            .putExtra(EXTRA_CATEGORY, category.ordinal)

        /**
         * A new document of [category], with the photo at [imageUri] (null for none).
         */
        fun newIntentForCreateDocument(
            context: Context,
            imageUri: Uri?,
            vehicleId: String,
            category: DocumentCategory,
            vehicleName: String?
        ): Intent = Intent(context, GloveBoxActivity::class.java)
            .putExtra(EXTRA_MODE, MODE_CREATE_DOCUMENT)
            .putExtra(EXTRA_ASSET_ID, vehicleId)
            .putExtra(EXTRA_ASSET_NAME, vehicleName)
            .putExtra(EXTRA_IMAGE_URI, imageUri)
            .putExtra(EXTRA_CATEGORY, category.ordinal)
    }
}
