/*
 * Deletes a device by terminal id. It launches a coroutine in viewModelScope and runs the
 * bootstrap data source call on the IO context, so the caller's thread never waits on it.
 */
package io.moj.mobile.android.motion.ui.settings

import io.moj.mobile.android.motion.data.feature.bootstrap.BootstrapDataSource
import io.moj.mobile.module.utility.android.arch.coroutines.CoroutineContextProvider
import io.moj.mobile.module.utility.android.arch.state.BaseResult
import io.moj.motion.base.core.BaseVM
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsVM(private val bootstrapDataSource: BootstrapDataSource) : BaseVM() {

    fun deleteDevice(terminalId: String) {
        viewModelScope.launch {
            // The launch returns right away. The result is checked only after the IO call finishes
            // back on the scope's context.
            val result = withContext(CoroutineContextProvider.io) {
                bootstrapDataSource.deleteDevice(terminalId = terminalId)
            }
            if (result is BaseResult.Success) {
            } else {
                if (result is BaseResult.Error) {
                }
            }
        }
    }
}
