/*
 * Presents a selection list of vehicle assets, devices, headers, an instruction line and an add
 * button, giving BaseDevicesListAdapter the layout ids and view holders for each row type.
 * fetchImages starts one Picasso load per vehicle asset, and onBitmapsLoaded receives bitmaps
 * keyed by AssetStatus, stores them per asset on the main thread and redraws the list.
 * AssetViewHolder.display then shows the ONLINE or OFFLINE bitmap according to the asset's device
 * status. Row clicks pass the item at the holder's current position to the listener, and device
 * rows spin their status icon with one shared rotation.
 */
package io.moj.mobile.android.motion.ui.settings.devices.list

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.ui.settings.devices.DeviceStatus
import io.moj.mobile.android.motion.ui.settings.devices.determineDriveDeviceStatus
import io.moj.mobile.android.motion.ui.shared.AssetStatus
import io.moj.mobile.android.motion.ui.shared.PicassoLoadCircleIconsTarget
import io.moj.mobile.android.motion.ui.shared.PicassoLoadTarget
import io.moj.mobile.android.motion.util.AssetDeviceUtils
import io.moj.mobile.android.motion.util.VehicleUtils
import io.moj.mobile.android.motion.util.extension.loadFrom
import io.moj.motion.base.core.model.vehicles.VehicleState
import io.moj.motion.base.core.model.vehicles.VehiclesStorage
import org.koin.android.ext.android.getKoin
import java.util.Locale

/**
 * The base constructor receives context!!, so a null context throws at construction, even though
 * the members below treat it as nullable.
 */
class VehiclesDevicesPickerAdapter(
    private val context: Context?,
    private val listener: BaseDevicesListAdapter.DeviceListListener
) : BaseDevicesListAdapter(context!!, listener), PicassoLoadTarget.Callback {

    /**
     * Layout resource ids serve as the view type ids returned by the getItemType overrides, so
     * each row type maps to its own layout.
     */
    private val itemTypeAsset = R.layout.item_selector_asset
    private val itemTypeDevice = R.layout.item_selector_device
    private val itemTypeHeader = R.layout.item_header
    private val itemTypeInstruction = R.layout.item_vehicles_devices_selector_instruction
    private val itemTypeButton = R.layout.item_vehicles_devices_selector_add_button

    /**
     * Holds the image target for each vehicle asset id from the latest fetchImages call, so the
     * adapter keeps a reference to every target while its load is pending; cleared at the start of
     * each fetch.
     */
    private val imageTargetMap = hashMapOf<String, PicassoLoadCircleIconsTarget<VehiclesDevicesPickerAdapter>>()
    /**
     * Resolved from Koin only when the application context is App; a null context or any other
     * application class gives null, and fetchImages then starts no loads.
     */
    private val picasso: Picasso? by lazy { context?.applicationContext.let { app -> if (app is App) app.getKoin().get<Picasso>() else null } }
    /**
     * Maps asset id to the bitmaps for each AssetStatus; written only inside the main-thread post
     * in onBitmapsLoaded and read in AssetViewHolder.display.
     */
    internal val assetIdIconMap = hashMapOf<String, HashMap<AssetStatus, Bitmap?>>()

    private var handler: Handler = Handler(Looper.getMainLooper())

    /**
     * One animation instance shared by every device row: a full turn about the view's centre (0.5
     * of its own width and height), at constant speed, one second per turn, repeating without end.
     */
    private var anim: RotateAnimation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
        interpolator = LinearInterpolator()
        repeatCount = Animation.INFINITE //Repeat the animation indefinitely
        duration = SPINNER_SPEED_MS
    }

    override fun getItemTypeAsset() = itemTypeAsset

    override fun getItemTypeDevice() = itemTypeDevice

    override fun getItemTypeHeader() = itemTypeHeader

    override fun getItemTypeInstruction() = itemTypeInstruction

    override fun getItemTypeButton() = itemTypeButton

    override fun context(): Context? = context

    /**
     * Assets without an id are dropped; posting keeps the map write and notifyDataSetChanged on
     * the main thread whatever thread the callback runs on, and a later result for the same id
     * replaces the earlier one.
     */
    override fun onBitmapsLoaded(asset: Asset, bitmapMap: HashMap<AssetStatus, Bitmap?>) {
        asset.id?.let { assetId ->
            // Store the icons on the main thread and refresh the list
            handler.post {
                assetIdIconMap[assetId] = bitmapMap
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Refreshes the list even when data or its assets are null, after the old targets have been
     * cleared.
     */
    fun fetchImages(data: AssetDeviceMap?) {

        imageTargetMap.clear()
        data?.assets?.let { assets ->

            val vehicleAssetList = arrayListOf<Asset>()
            assets.forEach { asset ->

                if (asset.isVehicle) {
                    vehicleAssetList.add(asset)
                }
            }

            // Only vehicle assets reach this loop, and each must have a non-null id or the !!
            // throws; duplicate ids overwrite the earlier target in imageTargetMap.
            vehicleAssetList.forEach { asset ->

                val assetId = asset.id!!

                imageTargetMap[assetId] = PicassoLoadCircleIconsTarget(this, asset)

                val vehicle = VehiclesStorage.getVehicle(assetId)

                // Prefers the image stored for the vehicle in VehiclesStorage and falls back to
                // the asset's profile image when there is no stored vehicle or image.
                val imageUrl = vehicle?.vehicleImage?.url ?: asset.displayDetails?.profileImageUrl
                picasso?.loadFrom(imageUrl, imageTargetMap[assetId])
            }
        }
        notifyDataSetChanged()
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder = HeaderViewHolder(view)

    override fun getInstructionViewHolder(view: View): RecyclerView.ViewHolder = InstructionViewHolder(view)

    override fun getDeviceViewHolder(view: View): RecyclerView.ViewHolder = DeviceViewHolder(view)

    override fun getAssetViewHolder(view: View): RecyclerView.ViewHolder = AssetViewHolder(view)

    override fun getButtonViewHolder(view: View): RecyclerView.ViewHolder = ButtonViewHolder(view)

    /**
     * Inner so its click handler can read the adapter's items and listener.
     */
    inner class ButtonViewHolder(root: View) : RecyclerView.ViewHolder(root), ViewHolder {

        private val titleTextView: TextView = root.findViewById<View>(R.id.txt_title) as TextView

        init {
            root.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View?) {
                    // adapterPosition is NO_POSITION (-1) while the holder is being removed, and
                    // it can reach items.size if the list has shrunk, e.g. position 4 with 4
                    // items; both cases skip the callback, and the cast throws if the row at that
                    // position is not a ButtonItem.
                    if (this@ButtonViewHolder.adapterPosition < items.size && this@ButtonViewHolder.adapterPosition != RecyclerView.NO_POSITION) {
                        listener.onButtonClicked(items[this@ButtonViewHolder.adapterPosition] as ListItem.ButtonItem)
                    }
                }
            })
        }

        override fun display(item: ListItem) {
            (item as? ListItem.ButtonItem)?.let { incomingItem ->
                incomingItem.titleResId.let(titleTextView::setText)
            }
        }
    }

    /**
     * Nested rather than inner because it needs nothing from the adapter.
     */
    class HeaderViewHolder(root: View) : RecyclerView.ViewHolder(root), ViewHolder {
        val titleTextView: TextView = itemView.findViewById(R.id.txt_header)

        override fun display(item: ListItem) {
            (item as? ListItem.HeaderItem)?.let { incomingItem ->

                incomingItem.title?.let { headerTitle ->
                    titleTextView.text = headerTitle
                    // Shows the header in capitals whatever case the title has; a null title
                    // leaves the previous text in place.
                    titleTextView.isAllCaps = true
                }
            }
        }
    }

    class InstructionViewHolder(root: View) : RecyclerView.ViewHolder(root), ViewHolder {
        val instructionTextView: TextView = itemView.findViewById(R.id.txt_instruction)

        override fun display(item: ListItem) {
            (item as? ListItem.InstructionItem)?.let { incomingItem ->

                incomingItem.title
                instructionTextView.context?.let {

                    // A non-empty asset list gives the general hint, e.g. two vehicles; an empty
                    // one gives the no-vehicle hint.
                    instructionTextView.text = if (incomingItem.assetDeviceMap.assets.isNotEmpty()) {
                        it.getString(R.string.home_empty_selector_info)
                    } else {
                        it.getString(R.string.home_empty_selector_info_no_vehicle)
                    }
                }
            }
        }
    }

    /**
     * Clicks follow the same position guard as ButtonViewHolder and cast the row to
     * ListItem.Device.
     */
    inner class DeviceViewHolder(root: View) : RecyclerView.ViewHolder(root), ViewHolder {
        private val nameTextView: TextView = itemView.findViewById(R.id.txt_title)
        internal val imageView: ImageView = itemView.findViewById(R.id.img_icon_status)

        init {

            root.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View?) {
                    if (this@DeviceViewHolder.adapterPosition < items.size && this@DeviceViewHolder.adapterPosition != RecyclerView.NO_POSITION) {
                        listener.onDeviceSelected(items[this@DeviceViewHolder.adapterPosition] as ListItem.Device)
                    }
                }
            })
        }

        override fun display(item: ListItem) {
            (item as? ListItem.Device)?.let { incomingItem ->
                nameTextView.text = incomingItem.device.imei
                // Every bind restarts the shared animation on this row's icon, so all visible
                // device icons spin together.
                imageView.startAnimation(anim)
            }
        }
    }

    companion object {
        /**
         * Milliseconds per full turn of the device spinner.
         */
        private const val SPINNER_SPEED_MS = 1_000L
    }

    /**
     * The row, edit and share views each check the position the same way and pass the
     * ListItem.Asset to onAssetSelected, onOptionOneClicked or onOptionTwoClicked.
     */
    inner class AssetViewHolder(root: View) : RecyclerView.ViewHolder(root), ViewHolder {
        private val nameTextView: TextView = itemView.findViewById(R.id.txt_title)
        private val subtitleTextView: TextView = itemView.findViewById(R.id.txt_subtitle)
        private val editImageView: ImageView = itemView.findViewById(R.id.btn_edit)
        private val shareImageView: ImageView = itemView.findViewById(R.id.btn_share)
        internal val imageView: ImageView = itemView.findViewById(R.id.img_icon)

        init {

            root.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View?) {
                    if (this@AssetViewHolder.adapterPosition < items.size && this@AssetViewHolder.adapterPosition != RecyclerView.NO_POSITION) {
                        listener.onAssetSelected(items[this@AssetViewHolder.adapterPosition] as ListItem.Asset)
                    }
                }
            })

            editImageView.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View?) {
                    if (this@AssetViewHolder.adapterPosition < items.size && this@AssetViewHolder.adapterPosition != RecyclerView.NO_POSITION) {
                        listener.onOptionOneClicked(items[this@AssetViewHolder.adapterPosition] as ListItem.Asset)
                    }
                }
            })

            shareImageView.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View?) {
                    if (this@AssetViewHolder.adapterPosition < items.size && this@AssetViewHolder.adapterPosition != RecyclerView.NO_POSITION) {
                        listener.onOptionTwoClicked(items[this@AssetViewHolder.adapterPosition] as ListItem.Asset)
                    }
                }
            })
        }

        /**
         * Name, subtitle and device status are computed only when context is non-null; otherwise
         * the text views keep their old content and the status stays OFFLINE.
         */
        override fun display(item: ListItem) {

            (item as? ListItem.Asset)?.let { incomingItem ->

                var deviceStatus: DeviceStatus = DeviceStatus.OFFLINE

                context?.let {
                    nameTextView.text = VehicleUtils.normalizeVehicleName(it, incomingItem.asset.vehicle?.vehicle)

                    val vehicleState = VehicleState.fromVehicle(incomingItem.asset.vehicle?.vehicle)

                    // For OFFLINE_SEARCHING the upper-cased subtitle is placed in the hyphen
                    // template and the state's extended text is appended; every other state shows
                    // just the upper-cased subtitle, which can be null.
                    subtitleTextView.text = if (vehicleState == VehicleState.OFFLINE_SEARCHING) {
                        it.getString(
                            R.string.vehicle_state_with_hyphen,
                            AssetDeviceUtils.getVehicleSubtitleText(
                                it,
                                incomingItem.asset.vehicle,
                                showDeviceStatus = true
                            )?.toUpperCase(Locale.getDefault())
                        ) + it.getString(vehicleState.extendedTextResId)
                    } else {

                        AssetDeviceUtils.getVehicleSubtitleText(
                            it,
                            incomingItem.asset.vehicle,
                            showDeviceStatus = true
                        )?.toUpperCase(Locale.getDefault())
                    }

                    // This status decides the icon below: only ACTIVE picks the ONLINE bitmap.
                    deviceStatus = determineDriveDeviceStatus(it, incomingItem.asset)
                }

                // Looks the icons up by the vehicle's id, while fetchImages stores them by asset
                // id, so an icon appears only when the two ids match; with no entry or a null
                // bitmap the image view is left unchanged.
                val assetId = incomingItem.asset?.vehicle?.vehicle?.id
                assetId.let { vehicleId ->
                    assetIdIconMap[vehicleId]?.let { bitmapHashMap ->

                        bitmapHashMap.get(
                            if (deviceStatus == DeviceStatus.ACTIVE) AssetStatus.ONLINE else AssetStatus.OFFLINE
                        )?.let { bitmap ->
                            imageView.setImageBitmap(bitmap)
                        }
                    }
                }
            }
        }
    }
}
