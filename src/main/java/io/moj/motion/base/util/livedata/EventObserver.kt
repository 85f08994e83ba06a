package io.moj.motion.base.util.livedata

import androidx.lifecycle.Observer

/**
 * Observes [ConsumableEvent]s and hands each event's content to [onEventUnhandledContent] once.
 */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<ConsumableEvent<T>> {

    override fun onChanged(event: ConsumableEvent<T>?) {
        event ?: return
        if (!event.hasBeenHandled) {
            onEventUnhandledContent(event.getContentIfNotHandled() as T)
        }
    }
}
