/*
 * Drives the home screen's bottom panel for the selected asset, adding a vehicle image slot and a
 * status subtitle to the shared sliding panel presenter. Sheet state changes arrive through
 * setPanelState, and expansion refreshes the subtitle. refreshVehicleImage picks a tappable
 * placeholder or a Picasso-loaded picture from the URL stored for the asset's vehicle.
 * onAssetSelected empties that slot when the asset changes.
 */
package io.moj.mobile.android.motion.ui.home

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.squareup.picasso.Picasso
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.android.motion.data.model.Device
import io.moj.mobile.android.motion.util.extension.getApp
import io.moj.mobile.module.utility.android.common.TimeUtils
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.core.model.vehicles.VehicleState
import io.moj.motion.base.core.model.vehicles.VehiclesStorage
import io.moj.motion.base.helper.supportsVehicleImageApi
import org.koin.android.ext.android.get

class HomeGridSlidingPanelPresenter(val root: View, listener: HomeSlidingPanelPresenter.OnSlidingPanelEventListener) :
    HomeSlidingPanelPresenter(root, listener) {

    /**
     * The image views are nullable and are used only through safe calls, but the container is
     * typed non-null, so the layout must contain it.
     */
    private val carImageView: ImageView? = root.findViewById(R.id.img_car_image)

    private val carImageContainer: View = root.findViewById(R.id.container_car_image)

    private val carPlusImageView: ImageView? = root.findViewById(R.id.img_car_plus)

    /**
     * Only collapsed and expanded states do extra work, and the background is updated for every
     * state.
     */
    fun setPanelState(newState: Int) {
        when (newState) {
            BottomSheetBehavior.STATE_COLLAPSED -> {
                Event.SHOW_MAP_VIEW_DROP_DOWN_TAPPED.track(context)
            }
            BottomSheetBehavior.STATE_EXPANDED -> {
                setSubtitle(asset)
                onPanelExpanded()
            }
        }
        showBackground(newState)
    }

    override fun refreshVehicleImage() {
        if (!root.context.supportsVehicleImageApi()) {
            carImageContainer.visibility = View.GONE
            return
        }
        // With no stored URL, the plus badge and placeholder are shown, and a tap on the
        // placeholder goes to the listener.
        if (VehiclesStorage.getVehicle(asset?.id)?.vehicleImage?.url == null) {
            carPlusImageView?.visibility = View.VISIBLE
            carImageView?.run {
                setOnClickListener {
                    listener.onCarImagePlaceholderPressed()
                }
                setImageDrawable(
                    DrawableCompat.wrap(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.img_no_car_image_dashboard
                        )!!
                    )
                )
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                contentDescription = context.getString(R.string.car_image_picker_title)
            }
        } else {
            carPlusImageView?.visibility = View.GONE
            // With a URL, the image is not clickable and is hidden from accessibility, and it is
            // loaded with the Picasso instance from Koin.
            carImageView?.run image@{
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                setOnClickListener(null)
                root.context.getApp().run {
                    val url = VehiclesStorage.getVehicle(asset?.id)?.vehicleImage?.url
                    get<Picasso>().load(url).fit()
                        .run {
                            // URLs containing the marker string are scaled to fit inside the view,
                            // and all others are cropped to fill it.
                            if (url != null && url.contains(root.context.getString(R.string.vehicle_image_izmo_url_sign)))
                                centerInside()
                            else
                                centerCrop()
                        }
                        .into(this@image)
                }
            }
        }
    }

    override fun setSubtitle(asset: Asset?) {
        if (asset == null) {
            return
        }

        // Set address or location being shown
        if (asset.location == null) {
            setSubtitle(context.getString(R.string.unknown_location))
        } else {
            setSubtitle(getLocationSubtitleFromCurrentVehicleAndTrip())
        }


        val vehicleState = VehicleState.fromVehicle(asset.vehicle?.vehicle)


        titleOfflineTextView.visibility = View.VISIBLE
        // Offline, unknown and driving states show only the upper-cased state name and hide the
        // last-updated line. Other states use the hyphen format and show the update text, and a
        // missing gateway time is passed as 0.
        when (vehicleState) {

            VehicleState.OFF_LINE,
            VehicleState.UNKNOWN,
            VehicleState.DRIVING,
            VehicleState.DRIVING_BUT_OFFLINE -> {
                titleOfflineTextView.text = context.getString(vehicleState.textResId).toUpperCase()
                lastUpdatedTextView.visibility = View.GONE
                lastUpdatedTextView.text = ""
            }

            else -> {
                titleOfflineTextView.text =
                    context.getString(R.string.vehicle_state_with_hyphen, context.getString(vehicleState.textResId).toUpperCase())
                lastUpdatedTextView.visibility = View.VISIBLE
                lastUpdatedTextView.text = getUpdateText(
                    vehicleState,
                    asset.vehicle?.vehicle?.gatewayTime ?: 0
                )
            }
        }
        descriptionPanelRefresher()
    }

    /**
     * Parked and unplugged give a relative time, and OFFLINE puts that time, lower-cased, into its
     * extended text. OFFLINE_SEARCHING uses its extended text alone, and every other state gives
     * an empty string.
     */
    private fun getUpdateText(vehicleState: VehicleState, lastContactTime: Long): String? =
        when (vehicleState) {
            VehicleState.PARKED,
            VehicleState.UNPLUGGED -> TimeUtils.getRelativeTimeSpanString(
                context,
                lastContactTime
            )

            VehicleState.OFFLINE -> context.getString(
                vehicleState.extendedTextResId,
                TimeUtils.getRelativeTimeSpanString(context, lastContactTime)?.toLowerCase()
            )

            VehicleState.OFFLINE_SEARCHING -> context.getString(
                vehicleState.extendedTextResId
            )

            else -> ""
        }

    /**
     * Clears the plus badge, the click handler and the image so the previous vehicle's picture
     * does not remain.
     */
    fun onAssetSelected(asset: Asset?, device: Device?) {
        super.setSelectedAsset(asset, device)
        carPlusImageView?.visibility = View.GONE
        carImageView?.setOnClickListener(null)
        carImageView?.setImageDrawable(null)
    }
}
