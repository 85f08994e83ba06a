package io.moj.motion.base.core

import androidx.annotation.DrawableRes

/**
 * An image to show: either a remote image to download or a drawable of the app. Not sealed, so a
 * `when` over a nullable ImageVO may leave out the null case.
 */
abstract class ImageVO {

    data class Url(val url: String) : ImageVO()

    data class Resource(@DrawableRes val resId: Int) : ImageVO()
}
