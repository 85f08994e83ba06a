package io.moj.mobile.android.motion.ui.shared

/**
 * The state an asset's map icon is drawn for; each state gets its own bitmap. The suffix keeps
 * the cached bitmaps of the states apart.
 */
enum class AssetStatus(private val keySuffix: String) {
    ONLINE("_online"),
    OFFLINE("_offline"),
    DRIVING("_driving");

    fun getSuffix(): String = keySuffix
}
