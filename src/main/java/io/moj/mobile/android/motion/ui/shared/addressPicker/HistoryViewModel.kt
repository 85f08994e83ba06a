/*
 * Keeps a bounded, most-recent-first history of searched items, stored as JSON in a preference.
 * Unless relaxedInit is set, the init block loads the stored history for the repository's
 * preference, trims it to capacity and publishes it through recentHistoryDeque. toHistory puts an
 * item at the front, dropping the oldest entry when the deque is full, then republishes and saves.
 * The repository is held through a WeakReference, so once it is gone the default capacity is used
 * and loading and saving are skipped. create gets the instance from the activity's ViewModel store
 * through the nested factory.
 */
package io.moj.mobile.android.motion.ui.shared.addressPicker

import android.content.Context

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

import io.moj.java.sdk.logging.Log
import io.moj.mobile.android.motion.data.model.PlaceWrapper
import io.moj.mobile.module.utility.android.extension.getTAG
import io.moj.motion.base.preferences.Preference

import java.lang.ref.WeakReference
import java.lang.reflect.Type
import java.util.Deque
import java.util.concurrent.LinkedBlockingDeque

import kotlinx.coroutines.launch

import org.koin.android.ext.android.getKoin

class HistoryViewModel(
    private val weekActivity: WeakReference<SearchHistoryRepository>,
    private val gson: Gson,
    relaxedInit: Boolean = false
) : ViewModel() {

    /**
     * Bounded by capacity, so offerFirst returns false when the deque is full instead of growing
     * it.
     */
    private var deque: LinkedBlockingDeque<HistorySearchable>

    val recentHistoryDeque = MutableLiveData<Deque<HistorySearchable>>()

    init {
        // Falls back to 5 entries when the repository is no longer reachable.
        val capacity = weekActivity.get()?.capacity ?: DEFAULT_QUEUE_CAPACITY
        deque = LinkedBlockingDeque(capacity)
        if (!relaxedInit) {
            viewModelScope.launch {
                val list = weekActivity.get()?.run {
                    // Front entries are the newest, so with 8 stored entries and capacity 5 this
                    // keeps the five most recent.
                    getHistoryByPref(appCompatActivity, searchHistoryStoringPreference).take(capacity)
                }
                // Clearing before refilling makes the deque hold exactly the loaded entries; if
                // the repository is gone, list is null and an empty deque is still published.
                deque.clear()
                list?.let { deque.addAll(it) }
                recentHistoryDeque.value = deque
            }
        }
    }

    /**
     * A missing stored value yields an empty deque rather than null.
     */
    private fun getHistoryByPref(context: Context, preference: Preference) =
        preference.getValue(context)?.let {
            parseHistory(
                it,
                detectTypeToken(preference)
            )
        } ?: LinkedBlockingDeque<HistorySearchable>()

    private fun saveHistory(context: Context, history: LinkedBlockingDeque<HistorySearchable>, preference: Preference) {
        preference.setValue(context, Gson().toJson(history))
    }

    /**
     * Any preference other than the two listed is parsed as places.
     */
    private fun detectTypeToken(preference: Preference) = when (preference) {
        Preference.GEOFENCE_SEARCH_HISTORY -> SEARCH_HISTORY_PLACES_TYPE_TOKEN
        Preference.GAS_STATIONS_HISTORY -> SEARCH_HISTORY_STATIONS_TYPE_TOKEN
        else -> SEARCH_HISTORY_PLACES_TYPE_TOKEN
    }

    /**
     * Malformed JSON is logged and treated as empty history; any other exception is rethrown.
     */
    fun parseHistory(historyString: String, tokenType: Type): LinkedBlockingDeque<HistorySearchable> = try {
        gson.fromJson(historyString, tokenType)
    } catch (e: Exception) {
        when (e) {
            is JsonParseException, is JsonSyntaxException -> {
                Log.d(getTAG(), "caught exception while deserialization history", e)
                LinkedBlockingDeque<HistorySearchable>()
            }
            else -> throw e
        }
    }

    /**
     * With capacity 5 and [A,B,C,D,E], adding F gives [F,A,B,C,D], while adding C gives
     * [C,A,B,D,E]; contains compares with equals.
     */
    fun toHistory(address: HistorySearchable) {
        if (!deque.contains(address)) {
            // add to the beginning (top)
            if (!deque.offerFirst(address)) {
                // if queue is full, remove the last element
                // which stands after top elements (doesn't lead to moveToTop)
                deque.removeLast()
                deque.addFirst(address)
            }
        } else {
            moveToTop(address)
        }
        recentHistoryDeque.value = deque
        // Saving runs only while the repository is still reachable.
        viewModelScope.launch {
            weekActivity.get()?.apply {
                saveHistory(appCompatActivity, deque, searchHistoryStoringPreference)
            }
        }
    }

    /**
     * Does nothing if the item is absent, and on its own neither republishes nor saves.
     */
    fun moveToTop(address: HistorySearchable) {
        if (deque.removeFirstOccurrence(address)) {
            deque.addFirst(address)
        }
    }

    companion object {

        const val DEFAULT_QUEUE_CAPACITY = 5

        val SEARCH_HISTORY_PLACES_TYPE_TOKEN: Type =
            object : TypeToken<LinkedBlockingDeque<PlaceWrapper>>() {}.type

        val SEARCH_HISTORY_STATIONS_TYPE_TOKEN: Type =
            object : TypeToken<LinkedBlockingDeque<HistoryGasStation>>() {}.type

        fun create(activity: SearchHistoryRepository): HistoryViewModel {

            return ViewModelProviders.of(
                activity.appCompatActivity as FragmentActivity,
                ViewModelFactory(WeakReference(activity), activity.appCompatActivity.getKoin().get())
            )
                .get(HistoryViewModel::class.java)
        }
    }

    class ViewModelFactory(
        private val weekActivity: WeakReference<SearchHistoryRepository>,
        private val gson: Gson
    ) : ViewModelProvider.Factory {

        /**
         * Ignores modelClass and always builds a HistoryViewModel, so the cast holds only when
         * that class is requested.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T = HistoryViewModel(weekActivity, gson) as T
    }
}
