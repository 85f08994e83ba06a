package io.moj.motion.base.util.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * Combines the latest values of two sources: whenever either changes, [combine] is called with
 * the current value of both (null for a source that has no value yet) and its result is set.
 */
class CombineLatestLiveData<A, B, R>(
    private val first: LiveData<A>,
    private val second: LiveData<B>,
    private val combine: (A?, B?) -> R
) : MediatorLiveData<R>() {

    init {
        addSource(first) { value = combine(it, second.value) }
        addSource(second) { value = combine(first.value, it) }
    }
}
