package io.moj.mobile.android.motion.ui.shared.addressPicker

/**
 * An entry of an address picker's search history: a place or a gas station the user picked.
 */
interface HistorySearchable {

    val type: SearchHistoryType

    enum class SearchHistoryType {
        Place,
        Gas
    }
}
