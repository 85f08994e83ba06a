package io.moj.mobile.android.motion.ui.shared.addressPicker

import io.moj.motion.base.core.model.opis.GasStation

/**
 * A gas station the user looked at, kept in the search history with the name, address and price
 * shown at that time.
 */
data class HistoryGasStation(
    val gasStation: GasStation,
    val name: String?,
    val address: String?,
    val price: String?
) : HistorySearchable {

    override val type: HistorySearchable.SearchHistoryType
        get() = HistorySearchable.SearchHistoryType.Gas
}
