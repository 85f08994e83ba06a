package io.moj.mobile.module.utility.android.extension

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Transformations

/**
 * Emits only when the value differs from the previous one (compared with equals).
 */
fun <T> LiveData<T>.getDistinct(): LiveData<T> = Transformations.distinctUntilChanged(this)

/**
 * Emits a Pair of the latest values of a and b whenever either one changes and both are non-null.
 */
fun <A, B> zipLiveData(a: LiveData<A>, b: LiveData<B>): LiveData<Pair<A, B>> =
    MediatorLiveData<Pair<A, B>>().apply {
        var lastA: A? = null
        var lastB: B? = null

        fun update() {
            val currentA = lastA
            val currentB = lastB
            if (currentA != null && currentB != null) value = Pair(currentA, currentB)
        }

        addSource(a) { lastA = it; update() }
        addSource(b) { lastB = it; update() }
    }
