/*
 * Cache key joins asset id, status suffix, builder suffix and profile image URL, which is empty
 * when absent.
 */
package io.moj.mobile.android.motion.ui.shared

import io.moj.mobile.android.motion.data.model.Asset

internal fun generateKey(asset: Asset, assetStatus: AssetStatus, suffix: String): String {
    val profileImageUrl = asset.displayDetails?.profileImageUrl ?: ""
    return "${asset.id}${assetStatus.getSuffix()}$suffix$profileImageUrl"
}
