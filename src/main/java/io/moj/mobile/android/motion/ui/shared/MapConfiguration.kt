/*
 * Holds the camera and drawing settings for a map and lets them travel through a Parcel. Builder
 * starts with no initial camera, CameraAnimation.ALL, AutoCameraMode.OFF and DrawMode.ALL. edit()
 * copies an existing configuration into a new Builder, so single settings can be changed and
 * rebuilt. writeToParcel and Creator.createFromParcel must agree on the field order and on the int
 * flag before each nullable field.
 */
package io.moj.mobile.android.motion.ui.shared

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng

/**
 * Class that holds all the configuration needed to interact with a map.
 *
 */
class MapConfiguration(
    var initialCamera: LatLng?,
    var autoCameraMode: AutoCameraMode?,
    var cameraAnimation: CameraAnimation?,
    private var drawMode: DrawMode?
) : Parcelable {

    /**
     * Returns a [Builder] instance based on the current map configuration.
     */
    fun edit(): Builder {
        // Every field is copied, null ones included, so build() on the result gives the same
        // settings until a setter is called.
        return Builder()
            .initialCamera(initialCamera)
            .cameraMode(autoCameraMode)
            .cameraAnimation(cameraAnimation)
            .drawMode(drawMode)
    }

    /**
     * Builder class for [MapConfiguration].
     *
     */
    class Builder {
        private var initialCamera: LatLng? = null
        /**
         * Used when the matching setter is never called; passing null to a setter replaces a
         * default with null.
         */
        private var cameraAnimation: CameraAnimation? = CameraAnimation.ALL
        private var autoCameraMode: AutoCameraMode? = AutoCameraMode.OFF
        private var drawMode: DrawMode? = DrawMode.ALL

        fun initialCamera(initialCamera: LatLng?): Builder {
            this.initialCamera = initialCamera
            return this
        }

        fun cameraAnimation(cameraAnimation: CameraAnimation?): Builder {
            this.cameraAnimation = cameraAnimation
            return this
        }

        fun cameraMode(autoCameraMode: AutoCameraMode?): Builder {
            this.autoCameraMode = autoCameraMode
            return this
        }

        fun drawMode(drawMode: DrawMode?): Builder {
            this.drawMode = drawMode
            return this
        }

        fun build(): MapConfiguration {
            return MapConfiguration(initialCamera, autoCameraMode, cameraAnimation, drawMode)
        }
    }

    /**
     * Identifies when a map should reset its camera position automatically.
     *
     */
    enum class AutoCameraMode {
        USER,
        ASSETS,
        ROADSIDE,
        OFF
    }

    /**
     * Identifies when a map should animate its camera when the position is updated.
     *
     */
    enum class CameraAnimation {
        ALL,
        ALL_BUT_FIRST,
        NONE
    }

    /**
     * Identifies when a map should display the assets path on the screen.
     *
     */
    enum class DrawMode {
        SELECTED_ASSET, ALL
    }

    /**
     * No file descriptors are written, so no special contents are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each field is written as a flag, 1 when present and 0 when null, followed by its value
        // only when present. LatLng writes itself, and enums are stored by name.
        if (initialCamera != null) {
            parcel.writeInt(1)
            initialCamera!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (autoCameraMode != null) {
            parcel.writeInt(1)
            parcel.writeString(autoCameraMode!!.name)
        } else {
            parcel.writeInt(0)
        }
        if (cameraAnimation != null) {
            parcel.writeInt(1)
            parcel.writeString(cameraAnimation!!.name)
        } else {
            parcel.writeInt(0)
        }
        if (drawMode != null) {
            parcel.writeInt(1)
            parcel.writeString(drawMode!!.name)
        } else {
            parcel.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<MapConfiguration> {

        override fun createFromParcel(
            parcel: Parcel
        ): MapConfiguration {
            // Arguments are evaluated in the write order: camera, auto camera mode, animation,
            // then draw mode. valueOf turns the stored names back into constants and throws if a
            // name no longer matches one.
            return MapConfiguration(
                if (parcel.readInt() != 0)
                    LatLng.CREATOR.createFromParcel(parcel)
                else null,
                if (parcel.readInt() != 0)
                    AutoCameraMode.valueOf(parcel.readString()!!)
                else null,
                if (parcel.readInt() != 0)
                    CameraAnimation.valueOf(parcel.readString()!!)
                else null,
                if (parcel.readInt() != 0)
                    DrawMode.valueOf(parcel.readString()!!)
                else null
            )
        }

        override fun newArray(size: Int): Array<MapConfiguration?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MapConfiguration> = Creator()
    }
}
