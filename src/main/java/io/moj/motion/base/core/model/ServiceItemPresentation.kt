package io.moj.motion.base.core.model

import android.content.Context
import io.moj.motion.base.R

/**
 * The name a service is listed under. Service ids are upper-case words joined by underscores, e.g.
 * "ROTATE_TIRES", shown as "Rotate tires". A service without an id shows as unknown.
 */
fun ServiceItem.getOnScreenServiceName(context: Context): String =
    itemId?.takeIf { it.isNotBlank() }
        ?.replace('_', ' ')
        ?.lowercase()
        ?.replaceFirstChar { it.uppercase() }
        ?: context.getString(R.string.service_schedule_unknown_service)
