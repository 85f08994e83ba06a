package io.moj.mobile.android.motion.ui.settings.devices.list

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A row holder that can show one list item.
 */
interface ViewHolder {
    fun display(item: ListItem)
}

/**
 * Lists vehicles, devices, headers, instructions and buttons. Subclasses give each row kind its
 * layout (the layout id is also the view type) and its view holder, which must implement
 * [ViewHolder].
 */
abstract class BaseDevicesListAdapter(
    private val adapterContext: Context,
    @Suppress("unused") private val deviceListListener: DeviceListListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: List<ListItem> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    abstract fun getItemTypeAsset(): Int
    abstract fun getItemTypeDevice(): Int
    abstract fun getItemTypeHeader(): Int
    abstract fun getItemTypeInstruction(): Int
    abstract fun getItemTypeButton(): Int

    abstract fun getAssetViewHolder(view: android.view.View): RecyclerView.ViewHolder
    abstract fun getDeviceViewHolder(view: android.view.View): RecyclerView.ViewHolder
    abstract fun getHeaderViewHolder(view: android.view.View): RecyclerView.ViewHolder
    abstract fun getInstructionViewHolder(view: android.view.View): RecyclerView.ViewHolder
    abstract fun getButtonViewHolder(view: android.view.View): RecyclerView.ViewHolder

    open fun context(): Context? = adapterContext

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is ListItem.Asset -> getItemTypeAsset()
        is ListItem.Device -> getItemTypeDevice()
        is ListItem.HeaderItem -> getItemTypeHeader()
        is ListItem.InstructionItem -> getItemTypeInstruction()
        is ListItem.ButtonItem -> getItemTypeButton()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            getItemTypeAsset() -> getAssetViewHolder(view)
            getItemTypeDevice() -> getDeviceViewHolder(view)
            getItemTypeHeader() -> getHeaderViewHolder(view)
            getItemTypeInstruction() -> getInstructionViewHolder(view)
            else -> getButtonViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? ViewHolder)?.display(items[position])
    }

    /**
     * What the list's rows report. Option one edits a vehicle, option two shares its location and
     * option three adds a device; the button row runs option three.
     */
    interface DeviceListListener {
        fun onDeviceSelected(device: ListItem.Device, infoOnly: Boolean = false)

        fun onAssetSelected(asset: ListItem.Asset)

        fun onOptionOneClicked(asset: ListItem.Asset?, device: ListItem.Device? = null)

        fun onOptionTwoClicked(asset: ListItem.Asset?, device: ListItem.Device? = null)

        fun onOptionThreeClicked(asset: ListItem.Asset?, device: ListItem.Device?) {}

        fun onButtonClicked(item: ListItem.ButtonItem) {
            onOptionThreeClicked(null, null)
        }
    }
}
