package io.moj.mobile.android.motion.ui.shared

import androidx.annotation.RawRes
import androidx.annotation.StringRes
import com.google.gson.annotations.SerializedName
import io.moj.mobile.android.motion.R

/**
 * The sounds a vehicle notification can play: the device's default notification sound, or none.
 * [soundResId] is the sound to play, 0 when the app plays none of its own.
 */
enum class NotificationSound(@StringRes val nameResId: Int, @RawRes val soundResId: Int) {
    @SerializedName("Default")
    DEFAULT(R.string.notification_sound_default, 0),

    @SerializedName("NoSound")
    NO_SOUND(R.string.notification_sound_none, 0)
}
