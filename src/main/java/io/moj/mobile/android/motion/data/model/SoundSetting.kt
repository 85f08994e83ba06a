package io.moj.mobile.android.motion.data.model

import com.google.gson.annotations.SerializedName
import io.moj.mobile.android.motion.ui.shared.NotificationSound

/**
 * The sound chosen for one kind of vehicle notification: the device's default sound when
 * [useDefault] is true, otherwise [notificationSound].
 */
class SoundSetting(
    @SerializedName("UseDefault")
    var useDefault: Boolean? = null,
    @SerializedName("Sound")
    var notificationSound: NotificationSound? = null
) {
    companion object {
        /** The setting of a notification nobody chose a sound for: the default sound. */
        @JvmStatic
        fun newDefault(): SoundSetting = SoundSetting(useDefault = true, notificationSound = NotificationSound.DEFAULT)
    }
}
