/*
 * Builds the state for one vehicle's glove-box category screen. The title, background colour and
 * model icon are all mapped from the shared asset-device map for vehicleId. The car image is
 * combined from a remote URL lookup and that model icon. The category list is computed once when
 * the model is created, and taps reach the view as a single-shot open event. loadVehicleImage runs
 * once from init: it fetches on the IO context, then stores the URL. Success without a URL and an
 * error both store an empty string, so null still means the lookup has not finished.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.glovebox.category

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import io.moj.mobile.android.motion.data.interactor.AssetDeviceInteractor
import io.moj.mobile.android.motion.data.interactor.vehicles.GloveBoxInteractor
import io.moj.mobile.android.motion.util.VehicleUtils
import io.moj.mobile.module.utility.android.arch.livedata.SingleLiveEvent
import io.moj.mobile.module.utility.android.arch.coroutines.CoroutineContextProvider
import io.moj.mobile.module.utility.android.arch.state.BaseResult
import io.moj.mobile.module.utility.android.extension.launchSilent
import io.moj.motion.base.core.BaseVM
import io.moj.motion.base.core.ImageVO
import io.moj.motion.base.core.model.enums.DocumentCategory
import io.moj.motion.base.core.model.enums.enabledCategories
import io.moj.motion.base.helper.supportsVehicleImageApi
import io.moj.motion.base.util.livedata.CombineLatestLiveData
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DocumentCategoriesVM(
    private val context: Context,
    private val vehicleId: String,
    assetDeviceInteractor: AssetDeviceInteractor,
    private val gloveBoxInteractor: GloveBoxInteractor
) : BaseVM() {

    data class OpenDocumentCategoryEvent(
        val assetId: String,
        val assetName: String,
        val category: DocumentCategory
    )

    private val _assetDeviceMap = assetDeviceInteractor.assetDeviceMapLive
    val title: LiveData<String?> = Transformations.map(_assetDeviceMap) {
        VehicleUtils.normalizeVehicleName(context, it.getAsset(vehicleId)?.vehicle?.vehicle)
    }

    /**
     * When the vehicle image API is supported the image sits on white; otherwise the vehicle's
     * decoration colour is resolved against the context.
     */
    val carBackgroundColor: LiveData<Int?> = Transformations.map(_assetDeviceMap) {
        if (context.supportsVehicleImageApi())
            ContextCompat.getColor(context, android.R.color.white)
        else
            it.getAsset(vehicleId)?.vehicle?.decoration!!.color!!.getColorValue(context)
    }

    val _carImageUrl = MutableLiveData<String?>()
    val _carImageResId: LiveData<Int> = Transformations.map(_assetDeviceMap) {
        // Yields 0 when the model has no online icon id.
        it.getAsset(vehicleId)?.vehicle?.decoration!!.model?.onlineIconId ?: 0
    }

    // Prefer the remote image; fall back to the model icon only once the URL lookup has finished.
    val carImage: LiveData<ImageVO?> = CombineLatestLiveData(_carImageUrl, _carImageResId) { url, resId ->
        when {
            // Example: url null (still loading) gives null; url "" with no image API gives
            // Resource(resId); url "" with the API gives null.
            !url.isNullOrBlank() -> ImageVO.Url(url)
            !context.supportsVehicleImageApi() && url != null && resId != null -> ImageVO.Resource(resId)
            else -> null
        }
    }

    /**
     * Filled once at construction from the context, so it is not recomputed while this model
     * lives.
     */
    val documentCategories: LiveData<List<DocumentCategory>> = MutableLiveData<List<DocumentCategory>>().apply {
        value = DocumentCategory.enabledCategories(context)
    }

    /**
     * Kept private so only this model can emit; the view observes the read-only
     * openDocumentCategoryEvent.
     */
    private val _openDocumentCategoryEvent = SingleLiveEvent<OpenDocumentCategoryEvent>()
    val openDocumentCategoryEvent: LiveData<OpenDocumentCategoryEvent> =
        _openDocumentCategoryEvent

    init {
        loadVehicleImage()
    }

    fun openDocumentCategory(category: DocumentCategory) {
        viewModelScope.launchSilent {
            _openDocumentCategoryEvent.value = OpenDocumentCategoryEvent(
                assetId = vehicleId,
                assetName = _assetDeviceMap.value?.getAsset(vehicleId)?.vehicle?.vehicle?.let {
                    VehicleUtils.normalizeVehicleName(context, vehicle = it)
                }.orEmpty(),
                category = category
            )
        }
    }

    private fun loadVehicleImage() = viewModelScope.launch {
        // The lookup runs off the main thread; the result is assigned back on viewModelScope's
        // dispatcher, so setting value is allowed.
        val result = withContext(CoroutineContextProvider.io) {
            gloveBoxInteractor.getVehicleImage(vehicleId)
        }
        when (result) {
            is BaseResult.Success -> {
                // A null result body or a null url both become "", which marks the lookup as
                // finished.
                _carImageUrl.value = result.data?.url ?: ""
            }

            is BaseResult.Error -> {
                _carImageUrl.value = ""
            }
        }
    }
}
