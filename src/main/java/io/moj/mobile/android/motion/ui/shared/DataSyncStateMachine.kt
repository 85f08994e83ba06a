package io.moj.mobile.android.motion.ui.shared

/**
 * Tracks the two loads of a list screen, from the local database and from the server. The data is
 * fully synced once both have reported.
 */
class DataSyncStateMachine {

    private var loadedLocally = false
    private var loadedRemotely = false
    private var hasLocalData = false
    private var hasRemoteData = false

    val isDataFullySynced: Boolean
        get() = loadedLocally && loadedRemotely

    val isDataAvailable: Boolean
        get() = hasLocalData || hasRemoteData

    fun loadedFromDatabase(hasData: Boolean) {
        loadedLocally = true
        hasLocalData = hasData
    }

    fun loadedFromServer(hasData: Boolean) {
        loadedRemotely = true
        hasRemoteData = hasData
    }

    fun reset() {
        loadedLocally = false
        loadedRemotely = false
        hasLocalData = false
        hasRemoteData = false
    }
}
