/*
 * Coalesces card refresh requests onto the main thread. Each invoke cancels this runnable's
 * pending post and reposts it, so several calls before the main looper runs collapse into one run.
 * run regenerates cards from the holder's data and context and assigns cardList only when the
 * result differs from the current list.
 */
package io.moj.mobile.android.motion.ui.home.contextualcard

import android.os.Handler
import android.os.Looper
import io.moj.mobile.android.motion.ui.home.contextualcard.card.ContextualCard
import io.moj.mobile.android.motion.util.weak

/**
 * Remove and then execute cardsHolder.updatedCards method with delay
 */
class ContextualCardRefresher constructor(cardsHolder: ContextualCardsHolder) : Runnable {

    private val cardsHolder by weak(cardsHolder)
    /**
     * Bound to the main looper, so card regeneration and the cardList assignment happen on the
     * main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    operator fun invoke() {
        handler.removeCallbacks(this)
        handler.postDelayed(this, CONTEXTUAL_CARDS_REFRESH_DELAY)
    }

    override fun run() {
        // Does nothing when the holder is gone or updatedCards reports no change.
        cardsHolder?.updatedCards()?.let {
            cardsHolder?.cardList = it
        }
    }

    /**
     * Returns the freshly generated cards, or null when they equal the current ones.
     */
    private fun ContextualCardsHolder.updatedCards(): List<ContextualCard>? {
        // Without a context no cards can be generated, so the refresh is skipped.
        val ctx = ctx ?: return null
        val cards = cardList.toTypedArray()
        // When the holder has no data this stays null and no generation runs.
        val newCards = data?.let { data ->
            generateContextualCards(
                data.currentAsset.first,
                ctx,
                data.currentAsset.second,
                data.trips,
                data.gasStations,
                data.smartGasStation,
                data.geofences,
                data.allstateData,
                data.sosContacts
            )
        }
        // Arrays are compared element by element; an unchanged list returns null so run leaves
        // cardList untouched.
        return if (!cards.contentDeepEquals(newCards?.toTypedArray() ?: arrayOf(ContextualCard))) newCards else null
    }

    companion object {
        private const val CONTEXTUAL_CARDS_REFRESH_DELAY = 0L
    }

}
