/*
 * Contract between a card owner and ContextualCardRefresher: the refresher reads data and ctx to
 * regenerate cards and writes the result back to cardList. Data bundles the inputs for one
 * refresh.
 */
package io.moj.mobile.android.motion.ui.home.contextualcard

import android.content.Context
import io.moj.java.sdk.model.Trip
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.android.motion.data.model.Device
import io.moj.mobile.android.motion.data.model.Geofence
import io.moj.mobile.android.motion.ui.home.contextualcard.card.ContextualCard
import io.moj.motion.base.core.model.ServiceSchedule
import io.moj.motion.base.core.model.opis.GasStation
import io.moj.motion.data.model.sos.SosContact

interface ContextualCardsHolder {
    /**
     * When null, the refresher generates nothing and keeps the current cards.
     */
    var data: Data?

    var cardList: List<ContextualCard>

    /**
     * When null, the refresher skips the refresh entirely.
     */
    val ctx: Context?

    data class Data(
        val currentAsset: Pair<Asset, Device?>,
        val devices: List<Device>? = null,
        val trips: List<Trip>? = null,
        val gasStations: List<GasStation>? = listOf(),
        val smartGasStation: GasStation? = null,
        val geofences: List<Geofence>? = null,
        val allstateData: RoadsideCardData? = null,
        val sosContacts: List<SosContact>? = null,
        val serviceSchedule: ServiceSchedule? = null,
    )
}
