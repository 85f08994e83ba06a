/*
 * Wraps the suspending device-info calls of the bootstrap API in BaseResult, so callers get
 * Success or Error instead of exceptions. Each method catches any Exception and maps it with
 * mapNetworkError. When bootstrapApi is null, the safe call yields null and the result is still
 * Success with a null value, which is why every result type is nullable.
 */
package io.moj.mobile.android.motion.data.feature.bootstrap

import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.module.utility.android.arch.state.BaseResult
import io.moj.mobile.module.utility.android.extension.mapNetworkError
import io.moj.motion.data.model.bootstrap.DeviceInfo

class BootstrapDataSource(private val networkClient: MojioClient) {
    //.................... CRUD OP ...............................................................................//

    suspend fun registerDeviceInfo(deviceInfo: DeviceInfo): BaseResult<DeviceInfo?> {
        return try {
            val newDeviceInfo = networkClient.bootstrapApi?.registerDeviceInfo(deviceInfo)
            BaseResult.Success(newDeviceInfo)
        } catch (e: Exception) {
            BaseResult.Error(e.mapNetworkError())
        }
    }

    suspend fun getDeviceInfo(id: String): BaseResult<DeviceInfo?> {
        return try {
            val deviceInfo = networkClient.bootstrapApi?.getDeviceInfo(id)
            BaseResult.Success(deviceInfo)
        } catch (e: Exception) {
            BaseResult.Error(e.mapNetworkError())
        }
    }

    /**
     * terminalUUID may be null and is passed unchanged to updatedDevice.
     */
    suspend fun updateDeviceInfo(terminalUUID: String?, updatedDeviceInfo: DeviceInfo): BaseResult<DeviceInfo?> {
        return try {
            val deviceInfo = networkClient.bootstrapApi?.updatedDevice(terminalUUID, updatedDeviceInfo)
            BaseResult.Success(deviceInfo)
        } catch (e: Exception) {
            BaseResult.Error(e.mapNetworkError())
        }
    }

    suspend fun deleteDevice(terminalId: String): BaseResult<Unit?> {
        return try {
            // The Unit returned by deleteDevice becomes the Success value; it is null only when
            // bootstrapApi is null.
            val deviceInfo = networkClient.bootstrapApi?.deleteDevice(terminalId)
            BaseResult.Success(deviceInfo)
        } catch (e: Exception) {
            BaseResult.Error(e.mapNetworkError())
        }
    }
}
