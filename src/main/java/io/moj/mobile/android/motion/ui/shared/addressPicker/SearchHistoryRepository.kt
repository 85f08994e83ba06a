package io.moj.mobile.android.motion.ui.shared.addressPicker

import androidx.appcompat.app.AppCompatActivity
import io.moj.motion.base.preferences.Preference

/**
 * Implemented by the activity hosting an address picker: it names the preference its recent
 * searches are kept under and how many are kept.
 */
interface SearchHistoryRepository {
    val appCompatActivity: AppCompatActivity
    val searchHistoryStoringPreference: Preference
    val capacity: Int
}
