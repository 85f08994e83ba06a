/*
 * Shared constants: locale country and language codes, two request codes and a version string.
 */
package io.moj.motion.base.util

object Constants {

    const val COUNTRY = "ID"
    const val LANGUAGE = "id"

    const val REQUEST_CODE_OTHER = 7022
    const val REQUEST_CODE_PERMISSION  = 7011

    const val X_MOJIO_VERSION_2020 = "2020-03-17"
}
