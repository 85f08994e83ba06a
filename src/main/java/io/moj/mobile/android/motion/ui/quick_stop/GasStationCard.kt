package io.moj.mobile.android.motion.ui.quick_stop

import android.os.Parcelable

/**
 * One page of the card pager on a gas station's details: a photo or the station's map position.
 */
sealed class GasStationCard : Parcelable
