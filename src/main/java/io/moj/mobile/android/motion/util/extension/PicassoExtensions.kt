package io.moj.mobile.android.motion.util.extension

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import io.moj.mobile.android.motion.data.model.values.DisplayDetails

/**
 * Loads the image at [url] into [target]. Without a url the target is told at once that there is
 * no image, so it can build its placeholder. A null target does nothing.
 */
fun Picasso.loadFrom(url: String?, target: Target?) {
    target ?: return
    if (url.isNullOrEmpty()) {
        cancelRequest(target)
        target.onBitmapFailed(null, null)
    } else {
        load(url).into(target)
    }
}

/**
 * Loads the profile image of an asset's display details into [target].
 */
fun Picasso.loadFrom(displayDetails: DisplayDetails?, target: Target?) {
    loadFrom(displayDetails?.profileImageUrl, target)
}
