/*
 * Builds the marker by tinting the model's icon drawable and drawing it into a bitmap of the
 * icon's own size, then pairs that bitmap with the vehicle's coordinates.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.location

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.gms.maps.model.LatLng
import io.moj.mobile.android.motion.data.model.AssetColor
import io.moj.mobile.android.motion.data.model.DecoratedVehicle

/**
 * The vehicle's model icon in its chosen colour, at the vehicle's last position. Null when the
 * position is unknown or the icon cannot be drawn.
 */
fun DecoratedVehicle.toMarker(context: Context): VehicleMapPresenter.MarkerLocation? {
    val lat = vehicle.location?.lat ?: return null
    val lng = vehicle.location?.lng ?: return null
    // Without a decoration the sedan icon is used here, and the default colour below.
    val model = decoration?.model ?: DecoratedVehicle.Model.SEDAN
    // mutate() gives this drawable its own state, so the tint does not spread to other users of
    // the same icon resource.
    val drawable = ContextCompat.getDrawable(context, model.onlineIconId)?.mutate() ?: return null
    val color = decoration?.color ?: AssetColor.DEFAULT
    DrawableCompat.setTint(drawable, ContextCompat.getColor(context, color.getColorId(context)))
    // An icon with no intrinsic size reports -1, and createBitmap rejects sizes below 1, so such
    // icons give null instead.
    val width = drawable.intrinsicWidth.takeIf { it > 0 } ?: return null
    val height = drawable.intrinsicHeight.takeIf { it > 0 } ?: return null
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    drawable.setBounds(0, 0, width, height)
    drawable.draw(Canvas(bitmap))
    return VehicleMapPresenter.MarkerLocation(bitmap, LatLng(lat.toDouble(), lng.toDouble()))
}
