package io.moj.motion.base.core.adapterDelegate

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws one kind of row of a [RecyclerDelegationAdapter]: it claims rows in [isForViewType],
 * creates their holders and binds them. Its view type (usually its layout id) must differ from
 * the view types of the adapter's other delegates.
 */
abstract class AdapterDelegate(protected val context: Context) {

    /** The view type of this delegate's rows, usually the layout they inflate. */
    abstract fun getViewType(): Int

    /** [getViewType] as a value, e.g. the layout to inflate. */
    @get:JvmName("viewTypeValue")
    val viewType: Int
        get() = getViewType()

    /** True when this delegate draws [item], shown at [position]. */
    abstract fun isForViewType(item: ItemModel, position: Int): Boolean

    abstract fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder

    abstract fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, item: ItemModel, position: Int)
}
