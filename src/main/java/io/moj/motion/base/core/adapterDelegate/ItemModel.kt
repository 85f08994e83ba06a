package io.moj.motion.base.core.adapterDelegate

/**
 * A row of a [RecyclerDelegationAdapter]. Each [AdapterDelegate] says which rows it draws.
 */
interface ItemModel
