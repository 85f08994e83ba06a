package io.moj.mobile.android.motion.ui.home.contextualcard

import android.content.Context
import io.moj.java.sdk.model.Trip
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.android.motion.data.model.Device
import io.moj.mobile.android.motion.data.model.Geofence
import io.moj.mobile.android.motion.ui.home.contextualcard.card.ContextualCard
import io.moj.motion.base.core.model.opis.GasStation
import io.moj.motion.data.model.sos.SosContact

/**
 * The cards of [asset], sorted by priority; the asset comes first here rather than as receiver.
 */
fun generateContextualCards(
    asset: Asset,
    context: Context,
    device: Device?,
    trips: List<Trip>?,
    gasStations: List<GasStation>?,
    smartGasStation: GasStation?,
    geofences: List<Geofence>?,
    allstateRequestResponse: RoadsideCardData?,
    sosContacts: List<SosContact>?
): List<ContextualCard> = asset.generateContextualCards(
    context, device, trips, gasStations, smartGasStation, geofences, allstateRequestResponse, sosContacts
)
