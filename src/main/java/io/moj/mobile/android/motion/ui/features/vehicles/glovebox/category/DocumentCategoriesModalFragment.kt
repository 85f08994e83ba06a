/*
 * Shows the same category screen for a modal host, reusing the parent's view model and bindings.
 * It inflates its own layout and puts the subtitle in the hosting activity's toolbar instead of a
 * header text view.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.glovebox.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.AuthenticatedActivity

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class DocumentCategoriesModalFragment : DocumentCategoriesFragment() {
    companion object {
        private const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"
        private const val ARG_VEHICLE_VIN = "ARG_VEHICLE_VIN"
        /**
         * These hide the parent's factories; they store the id under the same key string, so the
         * parent's argument lookups still match.
         */
        fun newInstance(vehicleId: String, vin: String?): DocumentCategoriesModalFragment =
            DocumentCategoriesModalFragment().apply { arguments = newArguments(vehicleId, vin) }

        fun newArguments(vehicleId: String, vin: String?): Bundle = Bundle().apply {
            putString(ARG_VEHICLE_ID, vehicleId)
            putString(ARG_VEHICLE_VIN, vin)
        }
    }

    /**
     * Replaces the parent's delegate and passes the vehicle id from the arguments to the view model.
     */
    override val viewModel: DocumentCategoriesVM by viewModel { parametersOf(arguments?.getString(ARG_VEHICLE_ID)) }

    /**
     * The parent's onCreateView is not called, so the subtitle is set on the toolbar rather than
     * on a text view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.view_document_categories, container, false).also {
            setSubTitle()
        }
    }

    /**
     * The subtitle is shown only when the host is an AuthenticatedActivity; any other host gets no
     * subtitle.
     */
    private fun setSubTitle() {
        val subTitle = this.getString(R.string.glovebox_activity_subtitle)
        (activity as? AuthenticatedActivity)?.setToolbarSubtitle(subTitle)
    }
}
