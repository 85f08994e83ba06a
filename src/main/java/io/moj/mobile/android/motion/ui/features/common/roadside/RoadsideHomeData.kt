package io.moj.mobile.android.motion.ui.features.common.roadside

import com.google.android.gms.maps.model.LatLng
import io.moj.motion.base.core.model.enums.AllstateRequestStatus

/**
 * The open roadside request of the selected vehicle, as the home map shows it: its id, status and
 * the provider's name and position (null until a provider is on the way).
 */
data class RoadsideHomeData(
    val id: String?,
    val status: AllstateRequestStatus?,
    val providerName: String?,
    val providerLocation: LatLng?
)
