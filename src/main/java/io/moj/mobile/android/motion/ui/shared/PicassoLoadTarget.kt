/*
 * Turns one asset's downloaded image, or a fallback drawable when the download fails, into a map
 * of marker bitmaps per status and hands it to a weakly held Callback. Picasso calls the Target
 * methods, which start a BitmapGenerator AsyncTask. The task reads a process-wide BitmapCache in
 * the background, builds missing bitmaps through the BitmapBuilder, then stores them and notifies
 * the callback on the main thread. fastLoad is a synchronous path that reports only what is
 * already cached.
 */
package io.moj.mobile.android.motion.ui.shared

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import androidx.core.content.ContextCompat
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.model.Asset
import io.moj.motion.base.map.MapMarkerUtils
import io.moj.mobile.module.utility.android.extension.resolveColorAttr
import io.moj.mobile.module.utility.android.image.BitmapCache
import java.lang.ref.WeakReference

abstract class PicassoLoadTarget<T : PicassoLoadTarget.Callback>(parent: T, private val asset: Asset, private val forceUpdate: Boolean = false) : BitmapBuilder, Target {

    /**
     * Held weakly so a pending download or task does not keep the parent alive; each step checks
     * it and stops quietly once it is cleared.
     */
    private val parentRef: WeakReference<T> = WeakReference(parent)

    companion object {
        // Shared by all instances and created from the first parent that has a context; volatile
        // because the AsyncTask worker thread reads it.
        @Volatile
        var fastCache: BitmapCache? = null
    }

    init {
        if (fastCache == null) {
            fastCache = parentRef.get()?.context()?.let { BitmapCache(it) }
        }
    }

    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
        if (parentRef.get() != null) {
            buildBitmaps(Pair(bitmap, null))
        }
    }

    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
        // The fallback drawable follows the same vehicle_image_enabled flag that getAssetColor
        // uses to pick the tint.
        parentRef.get()?.let { callback ->
            callback.context()?.let { context ->
                buildBitmaps(Pair(null, if(context.resources.getBoolean(R.bool.vehicle_image_enabled)) R.drawable.img_no_car_image_dashboard else R.drawable.mk_car_sedan_online))
            }
        }
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

    }

    interface Callback {
        fun context(): Context?
        fun onBitmapsLoaded(asset: Asset, bitmapMap: HashMap<AssetStatus, Bitmap?>)
    }

    class BitmapGenerator<T : Callback>(val parentRef: WeakReference<T>,
                                        private val bitmapBuilder: BitmapBuilder,
                                        private val asset: Asset,
                                        private val forceUpdate: Boolean = false) : AsyncTask<Pair<Bitmap?, Int?>, Void, HashMap<AssetStatus, Bitmap?>>() {

        /**
         * Set when any status had to be built; onPostExecute caches and notifies only then, so a
         * run where every status hits the cache reports nothing.
         */
        private var needToUpdate = false

        override fun doInBackground(vararg params: Pair<Bitmap?, Int?>): HashMap<AssetStatus, Bitmap?> {
            var bitmapsMap = HashMap<AssetStatus, Bitmap?>()

            listOf(AssetStatus.ONLINE, AssetStatus.OFFLINE, AssetStatus.DRIVING).forEach { status ->
                val key = generateKey(asset, status, getCacheSuffix(bitmapBuilder))
                val bitmap: Bitmap? = fastCache?.get(key)

                // A miss, or forceUpdate, builds the whole map from the source image and replaces
                // bitmapsMap; later statuses still found in the cache then overwrite their
                // entries.
                if (bitmap != null && !forceUpdate) {
                    bitmapsMap[status] = bitmap
                } else {
                    val drawableBitmapPair = params[0]
                    // If the parent or its context is gone, the task returns an empty map at once.
                    parentRef.get()?.context()?.let { context ->
                        val assetColor = getAssetColor(context)
                        val assetBitmap = assetBitmap(drawableBitmapPair, context)
                        bitmapsMap = bitmapBuilder.buildBitmapMap(context, assetBitmap, assetColor)
                        needToUpdate = true
                    } ?: run { return HashMap() }
                }
            }

            return bitmapsMap
        }

        override fun onPostExecute(result: HashMap<AssetStatus, Bitmap?>) {
            super.onPostExecute(result)

            if (needToUpdate) {
                result.forEach {
                    // Uses the same key formula as doInBackground, so the next run or fastLoad
                    // finds these bitmaps.
                    val key = generateKey(asset, it.key, getCacheSuffix(bitmapBuilder))
                    val bitmap = it.value
                    fastCache?.put(key, bitmap)
                }

                parentRef.get()?.onBitmapsLoaded(asset, result)
            }
        }

        /**
         * Prefers the downloaded bitmap; without one, the drawable id must be set or the !!
         * throws.
         */
        private fun assetBitmap(bitmapDrawablePair: Pair<Bitmap?, Int?>, context: Context) = bitmapDrawablePair.first
                ?: MapMarkerUtils.getBitmapFromDrawableRes(context, bitmapDrawablePair.second!!, 0)

        private fun getAssetColor(context: Context): Int {
            return if (context.resources.getBoolean(R.bool.vehicle_image_enabled)) {
                context.resolveColorAttr(R.attr.mapMarkerPinColor)
            } else {
                ContextCompat.getColor(context, asset.color.getColorId(context))
            }
        }
    }

    /**
     * Creates a new task on each call, since an AsyncTask instance runs only once; skipped when
     * the parent is gone.
     */
    private fun buildBitmaps(bitmapDrawableIdPair: Pair<Bitmap?, Int?>) {
        if (parentRef.get() != null) {
            BitmapGenerator(parentRef, this, asset, forceUpdate)
                    .execute(bitmapDrawableIdPair)
        }
    }

    fun fastLoad() {
        // DRIVING is looked up only for vehicles; the callback fires if at least one status is
        // found, with the missing ones left null in the map.
        val bitmaps = HashMap<AssetStatus, Bitmap?>()
        bitmaps[AssetStatus.ONLINE] = fastCache?.get(generateKey(asset, AssetStatus.ONLINE, getCacheSuffix(this)))
        bitmaps[AssetStatus.OFFLINE] = fastCache?.get(generateKey(asset, AssetStatus.OFFLINE, getCacheSuffix(this)))
        if (asset.isVehicle) bitmaps[AssetStatus.DRIVING] = fastCache?.get(generateKey(asset, AssetStatus.DRIVING, getCacheSuffix(this)))
        if (bitmaps[AssetStatus.ONLINE] != null || bitmaps[AssetStatus.OFFLINE] != null || bitmaps[AssetStatus.DRIVING] != null) {
            parentRef.get()?.onBitmapsLoaded(asset, bitmaps)
        }
    }
}
