package io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.moj.mobile.android.motion.R

/**
 * Bottom sheet to pick the fuel grade or the search centre of the gas station screens. The
 * listener is told once a new option is picked; it closes the sheet.
 */
class GasStationsFilterDialogFragmentV2 : BottomSheetDialogFragment() {

    private var listener: GasStationsPresenterV2.OnRadioButtonChangedListener? = null
    private var presenter: GasStationsPresenterV2? = null

    fun setOnRadioButtonChangedListener(listener: GasStationsPresenterV2.OnRadioButtonChangedListener?) {
        this.listener = listener
        presenter?.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_gas_stations_filter_v2, container, false)
        presenter = GasStationsPresenterV2(view, requireArguments().getInt(ARG_TYPE, TYPE_FUEL)).also {
            it.listener = listener
        }
        return view
    }

    override fun onDestroyView() {
        presenter = null
        super.onDestroyView()
    }

    companion object {
        /** The fuel grade is picked. */
        const val TYPE_FUEL = 1
        /** The search centre is picked. */
        const val TYPE_LOCATION = 2

        private const val ARG_TYPE = "ARG_TYPE"

        fun newInstance(type: Int) = GasStationsFilterDialogFragmentV2().apply {
            arguments = Bundle().apply { putInt(ARG_TYPE, type) }
        }
    }
}
