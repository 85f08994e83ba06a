package io.moj.mobile.android.motion.ui.featureNavigation

import android.content.Context
import android.content.Intent

/**
 * Gives the intent of the VIN verification screen that a VIN-verification notification opens. The
 * default build has no such screen, so there is no intent.
 */
class VinVerificationActivityFeatureNavigator(context: Context, vehicleId: String) {

    fun newIntent(): Intent? = null
}
