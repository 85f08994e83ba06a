/*
 * Shows a vehicle's glove-box landing screen: a header with the vehicle's title and picture above
 * a list of document categories, all driven by a view model built from the vehicle id in the
 * fragment arguments. Views are looked up in onViewCreated and then filled by LiveData observers
 * registered in executeBindings, which rely on those lateinit views already being set. The view
 * model's image picks between a remote photo loaded by Picasso and a built-in car drawable on a
 * tinted circle. A tapped category goes to the view model, and its open event starts
 * GloveBoxActivity for that category.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.glovebox.category

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.GloveBoxActivity
import io.moj.mobile.android.motion.ui.shared.RemoveVehicleImageApiSignatureTarget
import io.moj.motion.base.core.BaseMVVMFragment
import io.moj.motion.base.core.ImageVO
import io.moj.motion.base.core.model.enums.DocumentCategory
import io.moj.motion.base.helper.supportsVehicleImageApi
import io.moj.motion.base.util.setTitleSupportForAccessibility

import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

open class DocumentCategoriesFragment :
    BaseMVVMFragment<DocumentCategoriesVM>(),
    DocumentCategoriesAdapter.Listener {
    /**
     * Builds the arguments that the view model delegate reads back under ARG_VEHICLE_ID.
     */
    companion object {
        private const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"
        fun newInstance(vehicleId: String): DocumentCategoriesFragment =
            DocumentCategoriesFragment().apply { arguments = newArguments(vehicleId) }
        fun newArguments(vehicleId: String): Bundle = Bundle().apply {
            putString(ARG_VEHICLE_ID, vehicleId)
        }
    }
    /**
     * Nullable rather than lateinit, so the title observer writes to it through a safe call.
     */
    private var title: TextView? = null
    private lateinit var carPhoto: ImageView
    private lateinit var carBackground: ImageView
    private lateinit var carBackgroundPrism: ImageView
    private lateinit var recyclerView: RecyclerView
    private lateinit var carImage: ImageView
    /**
     * requireArguments throws if the fragment was created without arguments; the id is handed to
     * Koin as the view model's constructor parameter.
     */
    override val viewModel: DocumentCategoriesVM by viewModel { parametersOf(requireArguments().getString(ARG_VEHICLE_ID)) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_document_categories, container, false).also { root ->
            root.findViewById<TextView>(R.id.txt_subtitle).text =
                getString(R.string.glovebox_activity_subtitle)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = view.findViewById(R.id.txt_title)
        carPhoto = view.findViewById(io.moj.mobile.android.motion.generic.R.id.carPhoto)
        carBackground = view.findViewById(io.moj.mobile.android.motion.generic.R.id.carBackground)
        carBackgroundPrism = view.findViewById(R.id.car_details_prism_background)
        recyclerView = view.findViewById(io.moj.motion.base.R.id.recycler)
        carImage = view.findViewById(R.id.car_image)
        // When the image API is supported, the photo view shows a placeholder until the view
        // model's image arrives.
        val supportsVehicleImageApi = requireContext().supportsVehicleImageApi()
        if (supportsVehicleImageApi) {
            carImage.visibility = View.VISIBLE
            carImage.setImageResource(R.drawable.img_no_car_image_dashboard)
        }
        // Must be set before executeBindings can load a URL, because the lateinit target would
        // throw if it were read first.
        onVehicleImageLoadedTarget = RemoveVehicleImageApiSignatureTarget(carImage)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        // The circular background is hidden only when the image API is unsupported.
        carBackground.visibility = if (!requireContext().supportsVehicleImageApi()) View.GONE else View.VISIBLE
    }

    override fun executeBindings(vm: DocumentCategoriesVM) {
        super.executeBindings(vm)
        vm.title.observe(viewLifecycleOwner) { title ->
            this.title?.text = title
            // The accessibility title joins the vehicle title and the subtitle with a space: a
            // title of "Civic" gives "Civic " followed by the subtitle text.
            setTitleSupportForAccessibility("$title ${getString(R.string.glovebox_activity_subtitle)}")
        }
        vm.carBackgroundColor.observe(viewLifecycleOwner) {
            // The drawable photo is always tinted white, and a null background colour also falls
            // back to white for the prism.
            carPhoto.backgroundTintList = ColorStateList.valueOf(Color.WHITE)
            carBackgroundPrism.backgroundTintList = ColorStateList.valueOf(it ?: Color.WHITE)
        }
        vm.carImage.observe(viewLifecycleOwner) {
            when (it) {
                is ImageVO.Url -> {
                    // A remote image hides the drawable header and shows only carImage, which the
                    // target fills when Picasso finishes.
                    carBackground.visibility = View.INVISIBLE
                    carPhoto.visibility = View.INVISIBLE
                    carBackgroundPrism.visibility = View.INVISIBLE
                    carImage.visibility = View.VISIBLE
                    getKoin().get<Picasso>().load(it.url).into(onVehicleImageLoadedTarget)
                }

                is ImageVO.Resource -> {
                    // A resource image hides carImage and shows a fixed sedan drawable on a circle
                    // in the primary colour.
                    carImage.visibility = View.INVISIBLE
                    carBackground.visibility = View.VISIBLE
                    carPhoto.visibility = View.VISIBLE
                    carBackgroundPrism.visibility = View.VISIBLE
                    carPhoto.setImageResource(R.drawable.mk_car_sedan_online)
                    carPhoto.setBackgroundResource(R.drawable.shape_circle_selected_primary_color)
                }
            }
        }
        vm.documentCategories.observe(viewLifecycleOwner) {
            // Each emission replaces the adapter with a new one built over the new list.
            recyclerView.adapter = DocumentCategoriesAdapter(it, this)
        }
        vm.openDocumentCategoryEvent.observe(viewLifecycleOwner) {
            // If the fragment is detached and has no context, the event is dropped and no activity
            // starts.
            context?.also { ctx ->
                ctx.startActivity(
                    GloveBoxActivity.newIntent(
                        ctx,
                        it.assetId,
                        it.assetName,
                        it.category
                    )
                )
            }
        }
    }

    /**
     * Kept in a field because Picasso holds a Target only weakly, so a local target could be
     * collected before the image arrives.
     */
    private lateinit var onVehicleImageLoadedTarget: Target

    /**
     * The click is not handled here; it returns through openDocumentCategoryEvent.
     */
    override fun onMenuItemClick(category: DocumentCategory) {
        viewModel.openDocumentCategory(category)
    }
}
