/*
 * Backs a RecyclerView of assets paired with their device and connection state, with an optional
 * trailing row for adding another asset. populateAssetList must run first: it builds selectorList
 * from an AssetDeviceMap by filtering, sorting and optionally reversing it. It then starts one
 * image load per asset into a PicassoLoadCircleIconsTarget. Each target reports back through
 * onBitmapsLoaded, which caches the bitmaps by asset id on the main thread and rebinds every row.
 * Binding shows either the vehicle image or a tinted status icon, chosen by connection state, and
 * clicks go to OnAssetClickedListener by adapter position.
 */
package io.moj.mobile.android.motion.ui.home.selector

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.data.model.DecoratedVehicle
import io.moj.mobile.android.motion.data.model.Device
import io.moj.mobile.android.motion.data.model.DeviceConnection
import io.moj.mobile.android.motion.ui.shared.AssetStatus
import io.moj.mobile.android.motion.ui.shared.PicassoLoadCircleIconsTarget
import io.moj.mobile.android.motion.ui.shared.PicassoLoadTarget
import io.moj.mobile.android.motion.util.getDeviceConnectionList
import io.moj.mobile.android.motion.util.AssetDeviceUtils
import io.moj.mobile.android.motion.util.VehicleUtils
import io.moj.mobile.android.motion.util.extension.loadFrom
import io.moj.mobile.module.utility.android.view.ThemeUtils
import io.moj.motion.base.core.model.vehicles.VehicleState
import io.moj.motion.base.core.model.vehicles.VehiclesStorage

import org.koin.android.ext.android.getKoin

/**
 * When addDeviceEnabled is set, one extra row follows the list. hideConnectingDevices keeps only
 * CONNECTED entries. If showVehicles is false, the second filter in populateAssetList drops every
 * entry. showAssignedOnTop set to false reverses the final order, and hideEditOnItem hides the
 * overflow button on every row.
 */
class AssetSelectionPickerAdapter(
    private val context: Context?,
    private val listener: OnAssetClickedListener,
    private var addDeviceEnabled: Boolean,
    private val hideConnectingDevices: Boolean,
    private val showVehicles: Boolean = true,
    private val showSubtitle: Boolean = true,
    private val showAssignedOnTop: Boolean = true,
    private val hideEditOnItem: Boolean = true
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), PicassoLoadTarget.Callback {

    /**
     * Stays null until populateAssetList runs with a non-null context. Adapter positions index it
     * directly.
     */
    var selectorList: List<DeviceConnection>? = null
    /**
     * Maps each asset id to its image target, so each target stays referenced while its load runs.
     * It is cleared and refilled on every populateAssetList call.
     */
    private val imageTargetMap: HashMap<String, PicassoLoadCircleIconsTarget<AssetSelectionPickerAdapter>> =
        HashMap()
    /**
     * Maps asset id to the bitmaps per AssetStatus. It is written only on the main thread and
     * never cleared, so bitmaps from earlier loads survive a repopulation.
     */
    private val assetIdIconMap: HashMap<String, HashMap<AssetStatus, Bitmap?>> = HashMap()
    /**
     * Resolved through Koin only when the application context is an App. Otherwise it is null and
     * no images are fetched.
     */
    private val picasso: Picasso? by lazy { (context?.applicationContext as? App)?.getKoin()?.get<Picasso>() }
    /**
     * Used to move bitmap callbacks onto the UI thread before they touch adapter state.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Header rows are not shown in this list
    private fun isHeader(position: Int) = false

    // Adapter positions map directly onto selectorList indices
    private fun getAdjustedPosition(position: Int) = position

    /**
     * A single full turn around the view's centre, repeating forever at SPINNER_SPEED_MS per turn.
     * One instance is shared by every spinning status icon.
     */
    private val anim: RotateAnimation = RotateAnimation(
        0f,
        360f,
        Animation.RELATIVE_TO_SELF,
        0.5f,
        Animation.RELATIVE_TO_SELF,
        0.5f
    ).apply {
        this.interpolator = LinearInterpolator()
        repeatCount = Animation.INFINITE
        duration = SPINNER_SPEED_MS
    }

    /**
     * Each item holder gets its click listeners once at creation. The listeners resolve the row
     * from adapterPosition at click time, so they stay correct after rows move.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_HEADER) {

            return HeaderViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_header, parent, false)
            ).also { header ->
                header.titleTextView.text = if (showAssignedOnTop) {
                    context?.getString(R.string.devices_unassigned)
                } else {
                    context?.getString(R.string.devices_assigned)
                }
            }
        }

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_selector_asset, parent, false)

        // The share button is removed from every item row.
        view.findViewById<View>(R.id.btn_share)?.visibility = View.GONE
        return ViewHolder(
            view
        ).apply {
            // A position of -1 (no position) fails the check below. For example, with 3 entries
            // and the add row enabled, position 3 calls onAddAssetClicked and position 1 reports
            // entry 1.
            view.findViewById<View>(R.id.container_asset).setOnClickListener {
                // Positions match the indices in selectorList, the position right after the
                // last item is the add device item
                if (selectorList != null &&
                    selectorList!!.size >= 0 && getAdjustedPosition(adapterPosition) >= 0
                ) {
                    // This branch can only match when addDeviceEnabled is set, because otherwise
                    // itemCount equals the list size.
                    if (selectorList!!.size == getAdjustedPosition(adapterPosition)) {
                        listener.onAddAssetClicked()
                    } else if (selectorList!!.size > getAdjustedPosition(adapterPosition)) {
                        val connection = selectorList!![getAdjustedPosition(adapterPosition)]
                        listener.onAssetClicked(
                            connection.asset,
                            connection.device,
                            connection.connectionState
                        )
                    }
                }
            }

            // The range check skips the add row and positions no longer in the list.
            overflowButton.setOnClickListener {
                selectorList?.let {
                    val index = getAdjustedPosition(adapterPosition)
                    if (index in it.indices) {
                        listener.onAssetOverflowClicked(it[index].asset)
                    }
                }
            }
        }
    }

    /**
     * For example, 4 entries with the add row give 5 items. A null list with the add row enabled
     * gives 1, the add row alone.
     */
    override fun getItemCount(): Int {
        return (selectorList?.size ?: 0) + if (addDeviceEnabled) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        return if (isHeader(position)) {
            VIEW_TYPE_HEADER
        } else {
            VIEW_TYPE_ITEM
        }
    }

    override fun context() = context

    /**
     * The asset id must be non-null. Every callback rebinds the whole list, so one load finishing
     * redraws all rows.
     */
    override fun onBitmapsLoaded(asset: Asset, bitmapMap: HashMap<AssetStatus, Bitmap?>) {
        handler.post {
            assetIdIconMap[asset.id!!] = bitmapMap
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (isHeader(position)) {
            // Nothing to bind in header view
            return
        }

        // The cast holds because only header view types get a HeaderViewHolder.
        holder as ViewHolder

        // Reset the tint so we don't reapply the tint color and then tint a loaded image
        holder.imageView.clearColorFilter()

        // The last position is the add row when it is enabled. In every other case the position is
        // a valid selectorList index, since itemCount is 0 or 1 when the list is null.
        if (addDeviceEnabled && position == itemCount - 1) {
            configureAddDeviceView(holder)
        } else {
            configureItem(holder, selectorList!![getAdjustedPosition(position)])
        }
    }

//region UI

    private fun configureAddDeviceView(holder: ViewHolder) {
        // The add row uses the status icon tinted with accentOneColor, with no subtitle, spin or
        // overflow.
        val title = holder.itemView.context
            .getString(R.string.home_empty_selector_add_another_vehicle)

        configureView(
            holder,
            title,
            null,
            R.drawable.ic_add_circle_black_24dp,
            ThemeUtils.getTypedValue(
                holder.itemView.context,
                R.attr.accentOneColor
            ).data,
            enableIconRotation = false,
            showOverflow = false
        )
    }

    /**
     * CONNECTED, and ACQUIRING_LOCATION without a device, require asset.vehicle to be non-null.
     * Any state not handled below leaves the holder as it was last bound.
     */
    private fun configureItem(holder: ViewHolder, deviceConnection: DeviceConnection) {
        val context = holder.itemView.context
        val displayString = VehicleUtils.normalizeVehicleName(
            context,
            deviceConnection.asset?.vehicle?.vehicle
        )
        when (deviceConnection.connectionState) {
            DeviceConnection.ConnectionState.CONNECTED ->
                configureVehicleView(
                    holder, deviceConnection.asset!!.vehicle!!
                )
            DeviceConnection.ConnectionState.UNPLUGGED ->
                configureView(
                    holder,
                    displayString,
                    context.resources
                        .getString(R.string.home_empty_selector_car_status_connection_failed),
                    R.drawable.ic_car_status_unplugged,
                    ThemeUtils.getTypedValue(context, R.attr.statusThreeColor).data,
                    enableIconRotation = false,
                    showOverflow = false
                )
            DeviceConnection.ConnectionState.CONNECTING ->
                configureView(
                    holder,
                    displayString,
                    context.resources
                        .getString(R.string.home_empty_selector_car_status_connecting),
                    R.drawable.ic_car_status_connecting,
                    ThemeUtils.getTypedValue(context, R.attr.statusTwoColor).data,
                    enableIconRotation = true,
                    showOverflow = false
                )
            // Without a device there is no location to wait for, so the row falls back to the
            // plain vehicle view.
            DeviceConnection.ConnectionState.ACQUIRING_LOCATION -> {
                // If we have a device, then display the acquiring status.
                // Otherwise, just display the vehicle
                if (deviceConnection.device != null) {
                    configureView(
                        holder,
                        displayString,
                        context.resources
                            .getString(R.string.home_empty_selector_car_status_acquiring_location),
                        R.drawable.ic_car_status_connecting,
                        ThemeUtils.getTypedValue(context, R.attr.statusTwoColor).data,
                        enableIconRotation = true,
                        showOverflow = false
                    )
                } else {
                    configureVehicleView(
                        holder, deviceConnection.asset!!.vehicle!!
                    )
                }
            }
            else -> {
            }
        }
    }

    /**
     * Shows the asset image instead of the status icon and sets a bold title.
     */
    private fun configureVehicleView(
        holder: ViewHolder,
        vehicle: DecoratedVehicle
    ) {
        holder.imageView.visibility = View.VISIBLE
        holder.imageViewStatus.visibility = View.GONE
        val context = holder.itemView.context

        val displayString = VehicleUtils.normalizeVehicleName(
            context,
            vehicle.vehicle
        )

        holder.titleTextView.text = displayString
        holder.titleTextView.setTypeface(holder.titleTextView.typeface, Typeface.BOLD)

        // An empty string is set as well as hiding the view, so no stale subtitle remains if the
        // view is shown again.
        holder.subtitleTextView.text =
            if (showSubtitle) AssetDeviceUtils.getVehicleSubtitleText(context, vehicle, shortFormat = true) else ""
        holder.subtitleTextView.visibility = if (showSubtitle) {
            View.VISIBLE
        } else {
            View.GONE
        }

        holder.overflowButton.visibility = if (hideEditOnItem) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // Clears any spin and image left from a status row or another vehicle on this recycled
        // holder. Until a bitmap is cached, the image stays empty; onBitmapsLoaded later triggers
        // a rebind.
        holder.imageView.setAnimation(null)

        holder.imageView.setImageDrawable(null)

        assetIdIconMap[vehicle.vehicle.id]?.let {
            // The listed vehicle states count as offline and pick the OFFLINE bitmap. Any other
            // state picks ONLINE.
            val offlineState =
                VehicleState.fromVehicle(vehicle.vehicle) in
                    arrayOf(
                        VehicleState.OFFLINE,
                        VehicleState.UNPLUGGED,
                        VehicleState.UNKNOWN,
                        VehicleState.OFF_LINE
                    )

            val bitmap = if (offlineState) {
                it[AssetStatus.OFFLINE]
            } else {
                it[AssetStatus.ONLINE]
            }

            // A missing bitmap for the chosen status leaves the image empty.
            if (bitmap != null) {
                holder.imageView.setImageBitmap(bitmap)
            }
        }
    }

    /**
     * Shows the status icon instead of the asset image. The title is set to normal weight because
     * the holder may last have shown a bold vehicle title.
     */
    private fun configureView(
        holder: ViewHolder,
        title: String?,
        subtitle: String?,
        imgRes: Int,
        imgColor: Int?,
        enableIconRotation: Boolean,
        showOverflow: Boolean
    ) {
        holder.imageView.visibility = View.GONE
        holder.imageViewStatus.visibility = View.VISIBLE

        holder.titleTextView.text = title
        holder.titleTextView.setTypeface(holder.titleTextView.typeface, Typeface.NORMAL)

        // A subtitle appears only when one is given and showSubtitle is set.
        if (subtitle != null && showSubtitle) {
            holder.subtitleTextView.visibility = View.VISIBLE
            holder.subtitleTextView.text = subtitle
        } else {
            holder.subtitleTextView.visibility = View.GONE
        }

        holder.imageViewStatus.setImageDrawable(
            ContextCompat.getDrawable(
                holder.itemView.context,
                imgRes
            )
        )

        // Tinting is skipped when imgColor is null. Every current caller passes a theme colour.
        imgColor?.let { holder.imageViewStatus.setColorFilter(it) }

        // INVISIBLE keeps the button's space, unlike the GONE used in the vehicle view.
        holder.overflowButton.visibility = if (hideEditOnItem || !showOverflow) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }

        // Non-spinning rows must drop the shared animation, or a recycled holder that once showed
        // a connecting state would keep rotating.
        if (enableIconRotation) {
            holder.imageViewStatus.startAnimation(anim)
        } else {
            holder.imageViewStatus.setAnimation(null)
        }
    }

//endregion

//region Public

    fun populateAssetList(data: AssetDeviceMap?) {
        // Nothing changes when context is null, including the list.
        context?.let { ctx ->
            imageTargetMap.clear()

            // A null map, or a null connection list, leaves selectorList null.
            selectorList = data?.let {
                // In memory list of assets with their devices and connection states
                data.getDeviceConnectionList(ctx)?.asSequence()
                    // filter, if needed, everything that is not CONNECTED
                    ?.filter { if (hideConnectingDevices) (it.connectionState == DeviceConnection.ConnectionState.CONNECTED) else true }
                    ?.filter {
                        // Non-vehicle assets stay only when their device is a Mojio, and both
                        // branches also require showVehicles.
                        if (it.asset?.isVehicle == true) {
                            showVehicles
                        } else {
                            it.device?.isMojio == true && showVehicles
                        }
                    }
                    // Sort asset list by connection state(status)
                    ?.sortedByDescending { it.connectionState }
                    ?.toList()
            }

            // Reversing after the sort flips the whole order, including the connection-state
            // grouping.
            if (!showAssignedOnTop) {
                // if showAssignedOnTop is set to false, we reverse the list so the top is the last item
                selectorList = selectorList?.reversed()
            }

            // Pre-fetch images for assets
            selectorList?.forEach { devicesConnection ->
                devicesConnection.asset?.let {
                    // The asset id must be non-null. A later entry with the same id replaces the
                    // earlier target.
                    imageTargetMap[it.id!!] = PicassoLoadCircleIconsTarget(this, it)
                    // For vehicles, the stored vehicle image URL is preferred and the profile
                    // image is the fallback.
                    val imageUrl = if (it.isVehicle) {
                        VehiclesStorage.getVehicle(it.id)?.vehicleImage?.url
                            ?: it.displayDetails?.profileImageUrl
                    } else {
                        it.displayDetails?.profileImageUrl
                    }
                    picasso?.loadFrom(imageUrl, imageTargetMap[it.id!!])
                }
            }

            // Rows bind at once with any bitmaps already cached; fresh loads arrive later through
            // onBitmapsLoaded.
            notifyDataSetChanged()
        }
    }

//endregion

//region Models

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per holder and reused on each bind.
         */
        internal val imageView: ImageView = itemView.findViewById(R.id.img_icon)
        internal val imageViewStatus: ImageView = itemView.findViewById(R.id.img_icon_status)
        internal val titleTextView: TextView = itemView.findViewById(R.id.txt_title)
        internal val subtitleTextView: TextView = itemView.findViewById(R.id.txt_subtitle)
        /**
         * The overflow button is the btn_edit view; its visibility is set on every bind.
         */
        internal val overflowButton: View = itemView.findViewById(R.id.btn_edit)
    }

    /**
     * Only onAssetClicked must be implemented. The add and overflow callbacks default to doing
     * nothing.
     */
    interface OnAssetClickedListener {
        fun onAssetClicked(
            asset: Asset?,
            device: Device?,
            connection: DeviceConnection.ConnectionState
        )

        fun onAddAssetClicked() {}

        fun onAssetOverflowClicked(asset: Asset?) {}
    }

    class HeaderViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        /**
         * The header title is set once at creation and never rebound.
         */
        val titleTextView: TextView = root.findViewById<View>(R.id.txt_header) as TextView
    }

    companion object {
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_ITEM = 1
        /**
         * The duration of one full spinner rotation, in milliseconds.
         */
        private const val SPINNER_SPEED_MS = 1000L
    }

//endregion
}
