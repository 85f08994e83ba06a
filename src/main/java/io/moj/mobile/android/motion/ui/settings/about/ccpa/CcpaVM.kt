package io.moj.mobile.android.motion.ui.settings.about.ccpa

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import io.moj.mobile.android.motion.data.interactor.user.UserInteractor
import io.moj.mobile.android.motion.data.repository.user.CcpaRepository
import io.moj.motion.base.core.BaseVM
import io.moj.motion.base.core.model.AccessBody
import io.moj.motion.base.core.model.SellBody
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * The CCPA privacy requests of the signed-in user: a copy of the data, its deletion, and the
 * "do not sell" choice.
 */
class CcpaVM(private val repository: CcpaRepository) : BaseVM(), KoinComponent {

    private val _onRequestFailure = MutableLiveData<Boolean>()
    private val actionRequestSuccess = MutableLiveData<Boolean>()
    private val _doNotSell = MutableLiveData<Boolean>()

    /** True when the status could not be read or written. */
    val onRequestFailure: LiveData<Boolean> get() = _onRequestFailure

    /** The user's current "do not sell" choice. */
    val doNotSell: LiveData<Boolean> get() = _doNotSell

    /** The outcome of the last access or delete request. */
    fun isActionRequestSuccess(): LiveData<Boolean> = actionRequestSuccess

    private val userId: String?
        get() = get<UserInteractor>().user?.id

    fun postAccessRequest() {
        postRequest { repository.requestAccess(userId, AccessBody(REQUEST_TYPE_ACCESS)) }
    }

    fun postDeleteRequest() {
        postRequest { repository.requestDelete(userId, AccessBody(REQUEST_TYPE_DELETE)) }
    }

    fun loadDoNotSellStatus() {
        viewModelScope.launch {
            try {
                _doNotSell.value = repository.getCcpaStatus(userId)?.doNotSell == true
            } catch (e: Exception) {
                _onRequestFailure.value = true
            }
        }
    }

    fun updateDoNotSellStatus(doNotSell: Boolean) {
        viewModelScope.launch {
            try {
                repository.updateStatus(userId, SellBody(doNotSell))
                _doNotSell.value = doNotSell
            } catch (e: Exception) {
                _onRequestFailure.value = true
                // The switch goes back to the stored choice.
                _doNotSell.value = _doNotSell.value
            }
        }
    }

    private fun postRequest(request: suspend () -> Unit) {
        viewModelScope.launch {
            actionRequestSuccess.value = try {
                request()
                true
            } catch (e: Exception) {
                false
            }
        }
    }

    companion object {
        private const val REQUEST_TYPE_ACCESS = "Access"
        private const val REQUEST_TYPE_DELETE = "Delete"
    }
}
