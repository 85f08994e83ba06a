package io.moj.mobile.android.motion.ui.shared

/**
 * Tracks whether a piece of data has been found in the local database or on the server. [data]
 * holds the latest value; it counts as available once either source reported having some.
 */
class DataSyncStateMachineGeneric<T>(private val initialData: T) {

    var data: T = initialData

    private var hasLocalData = false
    private var hasRemoteData = false

    val isDataAvailableAtLeastLocally: Boolean
        get() = hasLocalData || hasRemoteData

    fun loadedFromDatabase(hasData: Boolean) {
        hasLocalData = hasData
    }

    fun loadedFromServer(hasData: Boolean) {
        hasRemoteData = hasData
    }

    /**
     * Forgets both loads and restores the initial data, e.g. when another asset is selected.
     */
    fun reset() {
        data = initialData
        hasLocalData = false
        hasRemoteData = false
    }
}
