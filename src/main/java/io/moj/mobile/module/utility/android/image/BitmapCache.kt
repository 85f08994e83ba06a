package io.moj.mobile.module.utility.android.image

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.util.LruCache

/**
 * In-memory bitmap cache sized to an eighth of the app's memory class. Least recently used
 * bitmaps are dropped first.
 */
class BitmapCache(context: Context) {

    private val cache: LruCache<String, Bitmap>

    init {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val maxKilobytes = activityManager.memoryClass * 1024 / 8
        cache = object : LruCache<String, Bitmap>(maxKilobytes) {
            override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount / 1024
        }
    }

    fun get(key: String): Bitmap? = cache.get(key)

    /** A null bitmap removes the key. */
    fun put(key: String, bitmap: Bitmap?) {
        if (bitmap == null) {
            cache.remove(key)
        } else {
            cache.put(key, bitmap)
        }
    }

    fun clear() {
        cache.evictAll()
    }
}
