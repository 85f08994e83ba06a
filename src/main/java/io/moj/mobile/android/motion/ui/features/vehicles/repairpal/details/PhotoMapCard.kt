package io.moj.mobile.android.motion.ui.features.vehicles.repairpal.details

import android.os.Parcelable

/**
 * One page of the card pager on a shop's details: a photo or the shop on a map.
 */
sealed class PhotoMapCard : Parcelable
