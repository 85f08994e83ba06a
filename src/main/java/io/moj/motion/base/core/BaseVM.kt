package io.moj.motion.base.core

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope as lifecycleViewModelScope
import kotlinx.coroutines.CoroutineScope

/**
 * Base of the app's view models. Besides its own data, a view model reports whether it is busy
 * (with the text to show meanwhile) and the last error, which [BaseMVVMFragment] turns into the
 * progress and error dialogs. The setters may be called from any thread.
 */
abstract class BaseVM : ViewModel() {

    private val _progressMessage = MutableLiveData<String?>()
    private val _failure = MutableLiveData<Exception?>()

    /**
     * The text to show while loading; null when nothing is loading.
     */
    val progressMessage: LiveData<String?>
        get() = _progressMessage

    /**
     * The last error not yet shown to the user; null when there is none.
     */
    val failure: LiveData<Exception?>
        get() = _failure

    protected fun setLoading(message: String) {
        _progressMessage.update(message)
    }

    protected fun clearLoading() {
        _progressMessage.update(null)
    }

    protected fun setError(exception: Exception) {
        _failure.update(exception)
    }

    /**
     * Called once the error has been shown, so it is not shown again.
     */
    fun onFailureShown() {
        _failure.update(null)
    }

    /**
     * The scope of the view model's coroutines, cancelled when the view model is cleared.
     */
    val viewModelScope: CoroutineScope
        get() = lifecycleViewModelScope

    private fun <T> MutableLiveData<T>.update(newValue: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) value = newValue else postValue(newValue)
    }
}
