/*
 * Renders map marker icons as Bitmaps, either by stacking tinted drawables or by measuring, laying
 * out and drawing inflated views. Most preset builders describe a marker as MarkerLayer entries
 * and pass them to buildLayeredMarker. It rasterises the first layer into the bitmap that fixes
 * the marker size, then sizes and places each later layer by fractional centre and fill ratio,
 * drawing in array order so later layers sit on top. The vehicle_image_enabled boolean resource
 * switches car-image markers to an oversized, offset icon that getRoundedCroppedBitmap then cuts
 * to a circle. Gas station and trip event pins instead inflate a layout, fill and tint its views,
 * and draw the laid-out view onto an ARGB_8888 bitmap.
 */
package io.moj.motion.base.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.ThumbnailUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.databinding.DataBindingUtil
import io.moj.mobile.module.utility.android.extension.resolveColorAttr
import io.moj.mobile.module.utility.android.extension.resolveColorAttrToRes
import io.moj.mobile.module.utility.android.extension.resolveColorRes
import io.moj.motion.base.R
import io.moj.motion.base.core.shared.removeVehicleImageApiSignature
import io.moj.motion.base.databinding.ViewEventMarkerBinding
import io.moj.mobile.module.utility.android.view.ViewUtils
import io.moj.motion.base.widget.DynamicImageView
import io.moj.mobile.module.utility.android.view.ViewUtils as UtilityViewUtils

/**
 * Stateless holder of marker factories: it has no fields besides constants, and every builder
 * creates fresh drawables, views and bitmaps on each call.
 */
@Suppress("unused")
object MapMarkerUtils {
    //region BuildPresetRegion
    fun buildBubbleMarker(
        context: Context,
        drawableResId: Int,
        markerColor: Int,
        iconSize: IconSize = IconSize.SMALL
    ): Bitmap? {
        // A zero resource id is turned into a null icon for the Drawable overload. With vehicle
        // images disabled, that null icon layer is skipped. With them enabled,
        // cropCarImageForMarker still produces a cropped white circle for the icon slot.
        return buildBubbleMarker(
            context,
            if (drawableResId != 0)
                ContextCompat.getDrawable(context, drawableResId)
            else
                null,
            markerColor,
            iconSize
        )
    }

    fun buildBubbleMarker(
        context: Context,
        iconBitmap: Bitmap,
        markerColor: Int,
        iconSize: IconSize,
        grayScale: Boolean = false,
        iconFillRatio: Float = ICON_FILL_RATIO_DEFAULT,
        whiteBorder: Boolean = true
    ): Bitmap? {
        // With grayScale, the caller's markerColor is ignored and the value resolveColorRes gives
        // for warm_grey is used instead.
        val color: Int = if(grayScale) resolveColorRes(context,io.moj.motion.base.R.color.warm_grey) else markerColor
        // The bitmap is wrapped in a BitmapDrawable so the Drawable overload can place it as a
        // layer. The solid black circle is passed as the backing shape, which that overload tints
        // white.
        return buildBubbleMarker(
            context = context,
            icon = BitmapDrawable(context.resources, iconBitmap),
            markerColor = color,
            iconSize = iconSize,
            iconFillRatio = iconFillRatio,
            circleDrawable = ContextCompat.getDrawable(context, io.moj.motion.base.R.drawable.shape_circle_solid_black_60dp)
        )
    }

    fun buildBubbleMarkerUncropped(
        context: Context,
        iconBitmap: Bitmap,
        markerColor: Int,
        iconSize: IconSize,
        grayScale: Boolean = false,
        iconFillRatio: Float = ICON_FILL_RATIO_DEFAULT,
        whiteBorder: Boolean = true
    ): Bitmap? {
        // Same grey substitution as the cropped variant above.
        val color: Int = if(grayScale) resolveColorRes(context,io.moj.motion.base.R.color.warm_grey) else markerColor
        // whiteBorder only chooses the backing circle: the transparent circle with a white border,
        // or the solid black circle. Either one is tinted white by the Drawable overload before
        // the icon is drawn over it uncropped.
        return buildBubbleMarkerUncropped(
            context = context,
            icon = BitmapDrawable(context.resources, iconBitmap),
            markerColor = color,
            iconSize = iconSize,
            iconFillRatio = iconFillRatio,
            circleDrawable = if (whiteBorder) ContextCompat.getDrawable(context, R.drawable.shape_circle_solid_transparent_border_white_60dp) else ContextCompat.getDrawable(context, io.moj.motion.base.R.drawable.shape_circle_solid_black_60dp)
        )
    }

    /**
     * There is a single layer, so size scales the rasterised bitmap itself: 0.5 on a 24x24 px
     * vector gives a 12x12 bitmap. No tint is given, so the drawable keeps its own colours.
     */
    fun buildBrandedPointMarker(context: Context, size: Float = 1f): Bitmap? {
        return buildLayeredMarker(
            MarkerLayer(
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_trip_start_tinted),
                fillRatio = size
            )
        )
    }

    /**
     * The default TRANSPARENT colour means no tint; any other colour tints the whole trip-start
     * shape.
     */
    fun buildPointMarker(context: Context, color: Int = Color.TRANSPARENT, size: Float = 1f): Bitmap? {
        return buildLayeredMarker(
            MarkerLayer(
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_trip_start),
                color = color,
                fillRatio = size
            )
        )
    }

    /**
     * The same circle drawable is used twice. The outer one fixes the bitmap size and colour. The
     * inner one covers 90% of that canvas and is centred, leaving a ring of outerColor about 5%
     * wide on each side around innerColor.
     */
    fun buildLocationPointMarker(context: Context, innerColor: Int = Color.TRANSPARENT, outerColor: Int = Color.TRANSPARENT): Bitmap? {
        return buildLayeredMarker(
            MarkerLayer(
                drawable = ContextCompat.getDrawable(context, R.drawable.shape_circle_solid_black_12dp),
                color = outerColor
            ),
            MarkerLayer(
                drawable = ContextCompat.getDrawable(context, R.drawable.shape_circle_solid_black_12dp),
                color = innerColor,
                fillRatio = .9f
            )
        )
    }

    /**
     * Builds the event pin bitmap, puts it with bubbleText into the inflated view_event_marker
     * binding, and renders the whole view into a new bitmap. The three bubble pieces all get the
     * same fill colour.
     */
    fun buildTripEventMarkerWithBubble(context: Context, eventIcon: EventIcon, useAlternativeColors: Boolean = false, isLarge: Boolean = false, bubbleText: String): Bitmap {
        val contentDescription: String = bubbleText
        // useAlternativeColors swaps every colour. The pin comes from the colorPrimary attribute,
        // the bubble is white and the text uses event_unselected_icon; otherwise bubble and pin
        // use infraction_color with white text. All of these are colour resource ids, resolved to
        // colours below.
        val pinColor: Int = if(useAlternativeColors) eventIcon.getAlternativePinColor(context) else eventIcon.pinFillColor
        val bubbleFillColor = if(useAlternativeColors) eventIcon.altBubbleFillColor else eventIcon.bubbleFillColor
        val bubbleTextColor = if(useAlternativeColors) eventIcon.altBubbleTextColor else eventIcon.bubbleTextColor
        // This can be null when a drawable is missing; setImageBitmap then simply receives null.
        val pinImage = buildTripEventMarker(context, eventIcon, pinColor, isLarge)
        val view: ViewEventMarkerBinding = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.view_event_marker,
            null,
            false
        )
        view.imgMarkerPin.setImageBitmap(pinImage)
        view.txtInfo.text = contentDescription
        view.txtInfo.setTextColor(resolveColorRes(context, bubbleTextColor))
        // The middle piece is tinted through its background, and the safe call skips it when there
        // is no background. The side pieces use a colour filter on their image.
        view.imgLeft.setColorFilter(ContextCompat.getColor(context, bubbleFillColor))
        view.imgMid.background?.setTint(ContextCompat.getColor(context, bubbleFillColor))
        view.imgRight.setColorFilter(ContextCompat.getColor(context, bubbleFillColor))
        // The size comes from ViewUtils.precalculateViewMeasures as a (width, height) pair. layout
        // must run before draw, or the child views have no bounds to draw into.
        val measures: Pair<Int, Int> = ViewUtils.precalculateViewMeasures(view.root)
        view.root.layout(0, 0, measures.first, measures.second)
        val bitmap =
            Bitmap.createBitmap(measures.first, measures.second, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.root.draw(canvas)
        return bitmap
    }

    /**
     * The pin layer is tinted and rasterised at 60% (large) or 45% (small) of its intrinsic size,
     * and that bitmap is the whole marker. The white icon asks for centre (0,0), so the clamping
     * in MarkerLayer.buildDrawable pushes it flush to the top-left. For example, on a 54x72 px pin
     * a square icon gets a 50 px box, because 0.7*72 = 50.4 truncates to 50. That box is centred
     * at (25,25), covering 0..50 on both axes.
     */
    fun buildTripEventMarker(
        context: Context,
        eventIcon: EventIcon,
        @ColorRes pinFillColor: Int,
        isLarge: Boolean = false
    ): Bitmap? {
        val pinFillRatio = if (isLarge) .60f else .45f
        return buildLayeredMarker(
            MarkerLayer(
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_pin),
                color = ContextCompat.getColor(context, pinFillColor),
                fillRatio = pinFillRatio
            ),
            MarkerLayer(
                drawable = ContextCompat.getDrawable(context, eventIcon.drawableResId),
                color = ContextCompat.getColor(context, R.color.white),
                centerX = 0f,
                centerY = 0f,
                fillRatio = .7f
            )
        )
    }

    /**
     * The top-down car tinted colorInt sets the size. The overlay is drawn centred over it at fill
     * 1 and keeps its own colours.
     */
    fun buildDrivingCarMarker(context: Context, colorInt: Int): Bitmap? {
        return buildLayeredMarker(
            MarkerLayer(
                drawable = ContextCompat.getDrawable(context, R.drawable.mk_car_topdown_black),
                color = colorInt
            ),
            MarkerLayer(
                drawable = ContextCompat.getDrawable(context, R.drawable.mk_car_topdown_overlay)
            )
        )
    }

    /**
     * Same single-layer scheme as buildPointMarker, using the place pin drawable.
     */
    fun buildLocationMarker(context: Context, color: Int = Color.TRANSPARENT, size: Float = 1f): Bitmap? {
        return buildLayeredMarker(
            MarkerLayer(
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_place_black_24dp),
                color = color,
                fillRatio = size
            )
        )
    }

    /**
     * The empty pin is rasterised at half of size times its intrinsic size. The icon is centred
     * 35% down, and its fillRatio of size*0.3 is measured against that canvas, not against the
     * icon's own intrinsic size.
     */
    fun buildLocationMarkerWithFlag(context: Context, icon: Drawable, size: Float = 1f): Bitmap? {
        return buildLayeredMarker(
            MarkerLayer(
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_place_empty),
                fillRatio = size * .5f
            ),
            MarkerLayer(
                drawable = icon,
                centerY = .35f,
                fillRatio = size * .3f
            )
        )
    }

    fun buildLocationMarkerWithDrawable(
        context: Context,
        icon: Drawable,
        size: Float = 1f,
    ): Bitmap? {
        // The pin colour is the accentOneColor attribute resolved to a colour resource and read
        // through getColor. The pin is rasterised at twice its intrinsic size. For a 24x24 px pin
        // with size 1, the canvas is 48x48. A square icon then gets a 24 px box centred at
        // (24,18), since 0.38*48 = 18.24 truncates to 18.
        val mainDrawable = ContextCompat.getDrawable(context, R.drawable.ic_place_black_24dp)
        val mainColor = ContextCompat.getColor(context, resolveColorAttrToRes(context, R.attr.accentOneColor))
        return buildLayeredMarker(
            MarkerLayer(
                drawable = mainDrawable,
                color = mainColor,
                fillRatio = size.times(2)
            ),
            MarkerLayer(
                drawable = icon,
                centerY = .38f,
                fillRatio = size.times(.5f)
            )
        )
    }

    fun buildTruckDropMarker(context: Context): Bitmap? {
        val shapeDrawable = ContextCompat.getDrawable(context, R.drawable.ic_tow_truck)
        // This puts the tow-truck icon on a white circle. The resulting bitmap goes through
        // removeVehicleImageApiSignature to become the Drawable that is drawn as the pin's icon
        // layer.
        val mainMarker = buildCircleMarker(context, shapeDrawable, Color.WHITE)

        var mainMarkerDrawable: Drawable? = null
        if (mainMarker != null)
            mainMarkerDrawable = removeVehicleImageApiSignature(mainMarker, context.resources)

        // If either the circle bitmap or its conversion is null, the result is null rather than a
        // pin without an icon.
        return if(mainMarkerDrawable == null) null else buildLocationMarkerWithDrawable(
            context = context,
            icon = mainMarkerDrawable
        )
    }

    fun buildClearDropMarker(context: Context): Bitmap? {
        val shapeDrawable = ContextCompat.getDrawable(context, R.drawable.shape_circle_solid_black_40dp)
        // Same pipeline as buildTruckDropMarker, except that a circle drawable is the icon placed
        // inside the white circle.
        val mainMarker = buildCircleMarker(context, shapeDrawable, Color.WHITE)

        var mainMarkerDrawable: Drawable? = null
        if (mainMarker != null)
            mainMarkerDrawable = removeVehicleImageApiSignature(mainMarker, context.resources)

        return if(mainMarkerDrawable == null) null else buildLocationMarkerWithDrawable(
            context = context,
            icon = mainMarkerDrawable
        )
    }

    /**
     * fillRatio 1.5 makes the single rasterised layer 1.5 times the drawable's intrinsic size.
     */
    fun buildUserMarker(context: Context): Bitmap? {
        return buildLayeredMarker(
            MarkerLayer(
                drawable = ContextCompat.getDrawable(context, R.drawable.mk_user_icon),
                fillRatio = 1.5f
            )
        )
    }

    /**
     * Draws the given resource as the only layer, untinted and at intrinsic size.
     */
    fun buildGeofenceMarker(context: Context, resId: Int): Bitmap? {
        return buildLayeredMarker(
            MarkerLayer(
                drawable = ContextCompat.getDrawable(context, resId)
            )
        )
    }

    /**
     * The circle is tinted markerColor. The icon is placed a little above centre (45% down) at
     * iconFillRatio of the canvas, 0.76 by default. A null icon leaves only the circle.
     */
    fun buildCircleMarker(context: Context, icon: Drawable?, markerColor: Int, iconFillRatio: Float = ICON_FILL_RATIO_DEFAULT): Bitmap? {
        val shapeDrawable = ContextCompat.getDrawable(context, R.drawable.shape_circle_solid_black_40dp)
        return buildLayeredMarker(
            MarkerLayer(
                drawable = shapeDrawable,
                color = markerColor
            ),
            MarkerLayer(
                drawable = icon,
                centerY = .45f,
                fillRatio = iconFillRatio
            )
        )
    }

    /**
     * Four layers are drawn in this order: a red circle at 1.2 times intrinsic size, the untinted
     * tow-truck drawable at 85%, a markerColor dot pushed into the top-right corner, and the
     * caller's drawable. On a 60x60 canvas with square drawables, both of the last two get
     * half-size 9 (0.33*60 = 19.8 truncates to 19, and 19/2 = 9; 0.3*60 = 18, and 18/2 = 9). Both
     * are clamped to centre (51,9), so the drawable exactly covers the dot at 42..60 by 0..18.
     */
    fun buildCircleWithRightTopCircleMarker(context: Context, drawable: Drawable, markerColor: Int): Bitmap? {
        val shapeDrawable = ContextCompat.getDrawable(context, R.drawable.shape_circle_solid_black_40dp)
        val shapeDrawableRight = ContextCompat.getDrawable(context, R.drawable.shape_circle_solid_black_12dp)
        val shapeDrawableBg = ContextCompat.getDrawable(context, R.drawable.ic_tow_truck)
        return buildLayeredMarker(
            MarkerLayer(
                drawable = shapeDrawable,
                color = ContextCompat.getColor(context, R.color.red),
                fillRatio = 1.2f
            ),
            MarkerLayer(
                drawable = shapeDrawableBg,
                color = Color.TRANSPARENT,
                fillRatio = .85f
            ),
            MarkerLayer(
                drawable = shapeDrawableRight,
                color = markerColor,
                centerX = 1f,
                centerY = 0f,
                fillRatio = .33f
            ),
            MarkerLayer(
                drawable = drawable,
                color = Color.TRANSPARENT,
                centerX = .9f,
                centerY = .15f,
                fillRatio = .3f
            )
        )
    }

    /**
     * Circle marker for a vehicle bitmap. The boolean resource read below decides both how the
     * image is laid out and whether the result is cut to a circle.
     */
    fun buildCircleMarker(
        context: Context,
        iconBitmap: Bitmap,
        markerColor: Int,
        grayScale: Boolean = false,
        iconFillRatio: Float = 0.9f
    ): Bitmap? {
        val color: Int = if(grayScale) resolveColorRes(context,io.moj.motion.base.R.color.warm_grey) else markerColor
        val isVehicleImageEnabled: Boolean = context.resources.getBoolean(R.bool.vehicle_image_enabled)
        // Vehicle mode draws the image at 130% of the canvas, centred at (75%,75%). On a 100 px
        // canvas the half-size is 65, and 75+65 exceeds 100, so the clamp moves the centre to 35.
        // That gives bounds -30..100: the image's left and top 30 px fall outside the canvas
        // before the circle crop. The other branch centres the image at iconFillRatio, 0.9 by
        // default.
        val layers = if(isVehicleImageEnabled) arrayOf(
            MarkerLayer(
                drawable = ContextCompat.getDrawable(context, R.drawable.shape_circle_solid_black_60dp),
                color = color,
                fillRatio = 1f
            ),
            MarkerLayer(
                drawable = BitmapDrawable(context.resources, iconBitmap),
                centerY = .75f,
                centerX = .75f,
                fillRatio = 1.3f
            )
        )
        else
            arrayOf(
                MarkerLayer(
                    drawable = ContextCompat.getDrawable(context, R.drawable.shape_circle_solid_black_60dp),
                    color = color,
                    fillRatio = 1f
                ),
                MarkerLayer(
                    drawable = BitmapDrawable(context.resources, iconBitmap),
                    centerY = .5f,
                    fillRatio = iconFillRatio
                )
            )
        val mainMarker = buildLayeredMarker(*layers)

        // The circle crop is applied only in vehicle mode; a null layered result is returned as
        // null in both modes.
        return if(isVehicleImageEnabled && mainMarker != null) getRoundedCroppedBitmap(
            mainMarker
        ) else mainMarker
    }

    /**
     * Centre-crops to a square on the shorter side, then keeps only the pixels inside the
     * inscribed oval. For example, a 120x100 input becomes 100x100, losing 10 px on the left and
     * right, and its corners become transparent.
     */
    private fun getRoundedCroppedBitmap(bitmap: Bitmap): Bitmap {
        val width = Math.min(bitmap.width, bitmap.height)
        val height = Math.min(bitmap.width, bitmap.height)
        val scaledBitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height)
        val circleBitmap = Bitmap.createBitmap(scaledBitmap.width, scaledBitmap.height, Bitmap.Config.ARGB_8888)
        val paint = Paint()
        val rect = Rect(0, 0, scaledBitmap.width, scaledBitmap.height)
        val rectF = RectF(rect)

        paint.isAntiAlias = true
        paint.isDither = true
        paint.isFilterBitmap = true

        val canvas = Canvas(circleBitmap)

        // draw transparent bitmap
        canvas.drawARGB(0, 0, 0, 0)
        // The oval uses the paint's default opaque black. It only serves as the alpha mask that
        // SRC_IN keeps the bitmap's pixels inside.
        canvas.drawOval(rectF, paint)

        // keep only the part of the image inside the drawn shape
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

        // second draw image on top of the canvas.
        canvas.drawBitmap(scaledBitmap, rect, rect, paint)

        // return cropped bitmap
        return circleBitmap
    }

    /**
     * The pin tinted markerColor sets the size. A white-tinted circle sits 35% down at 55% of the
     * canvas, and the icon shares that centre at 47%, leaving a white ring about 4% of the canvas
     * wide. cropCarImageForMarker runs while the arguments are built and draws circleDrawable too.
     * buildDrawable sets fresh bounds on it before the outer draw.
     */
    fun buildBubbleMarker(
        context: Context,
        icon: Drawable?,
        markerColor: Int,
        iconSize: IconSize,
        iconFillRatio: Float = ICON_FILL_RATIO_DEFAULT,
        circleDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.shape_circle_solid_black_60dp)
    ): Bitmap? {
        val bubbleDrawable: Int = R.drawable.img_map_pin
        return buildLayeredMarker(
            MarkerLayer(
                drawable = ContextCompat.getDrawable(context, bubbleDrawable),
                color = markerColor
            ),
            MarkerLayer(
                drawable = circleDrawable,
                color = ContextCompat.getColor(context, R.color.white),
                centerY = .35f,
                fillRatio = .55f
            ),
            MarkerLayer(
                drawable = cropCarImageForMarker(context, circleDrawable, icon),
                centerY = .35f,
                fillRatio = .47f
            )
        )
    }

    /**
     * Same geometry as buildBubbleMarker, but the icon is drawn as given, without passing through
     * cropCarImageForMarker.
     */
    fun buildBubbleMarkerUncropped(
        context: Context,
        icon: Drawable?,
        markerColor: Int,
        iconSize: IconSize,
        iconFillRatio: Float = ICON_FILL_RATIO_DEFAULT,
        circleDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.shape_circle_solid_black_60dp)
    ): Bitmap? {
        val bubbleDrawable: Int = R.drawable.img_map_pin
        return buildLayeredMarker(
            MarkerLayer(
                drawable = ContextCompat.getDrawable(context, bubbleDrawable),
                color = markerColor
            ),
            MarkerLayer(
                drawable = circleDrawable,
                color = ContextCompat.getColor(context, R.color.white),
                centerY = .35f,
                fillRatio = .55f
            ),
            MarkerLayer(
                drawable = icon,
                centerY = .35f,
                fillRatio = .47f
            )
        )
    }

    /**
     * Returns icon unchanged unless vehicle images are enabled. Otherwise it draws the icon
     * oversized and offset (130% at (75%,75%), as in buildCircleMarker) over a white circle, crops
     * the result round and wraps it in a BitmapDrawable. When circleDrawable is null, the let
     * block is skipped and the BitmapDrawable wraps a null bitmap.
     */
    fun cropCarImageForMarker(context: Context, circleDrawable: Drawable?, icon: Drawable?): Drawable? {
        val isVehicleImageEnabled = context.resources.getBoolean(R.bool.vehicle_image_enabled)
        if(!isVehicleImageEnabled)
            return icon

        // Circle with background
        val cropped = buildLayeredMarker(
            MarkerLayer(
                drawable = circleDrawable,
                color = ContextCompat.getColor(context, R.color.white),
                centerY = .5f,
                fillRatio = 1f
            ),
            MarkerLayer(
                drawable = icon,
                centerY = .75f,
                centerX = .75f,
                fillRatio = 1.3f
            )
        )?.let { getRoundedCroppedBitmap(it) }
        return BitmapDrawable(context.resources, cropped)
    }

    /**
     * The pin is rasterised at 1.2 times its intrinsic size and tinted with the accent colour. A
     * white circle at 60% under an accent circle at 50%, both 35% down, forms a white ring 5% of
     * the canvas wide. The icon at 65% is larger than the inner circle, so it overlaps the ring.
     */
    fun buildBubbleMarkerBranded(
        context: Context,
        icon: Drawable?
    ): Bitmap? {
        val bubbleDrawable: Int = R.drawable.img_map_pin
        return buildLayeredMarker(
            MarkerLayer(
                drawable = ContextCompat.getDrawable(context, bubbleDrawable),
                color = resolveColorAttr(context, R.attr.accentOneColor),
                fillRatio = 1.2f
            ),
            MarkerLayer(
                drawable = ContextCompat.getDrawable(context, R.drawable.shape_circle_solid_black_60dp),
                color = ContextCompat.getColor(context, R.color.white),
                centerY = .35f,
                fillRatio = .6f
            ),
            MarkerLayer(
                drawable = ContextCompat.getDrawable(context, R.drawable.shape_circle_solid_black_60dp),
                color = ContextCompat.getColor(context,resolveColorAttrToRes(context, R.attr.accentOneColor)),
                centerY = .35f,
                fillRatio = .5f
            ),
            MarkerLayer(
                drawable = icon,
                centerY = .35f,
                fillRatio = .65f
            )
        )
    }

    /**
     * Only the pin tinted markerColor and the untinted icon, 35% down at 47%; there is no white
     * backing circle.
     */
    fun buildGasStationMarker(
        context: Context,
        icon: Drawable?,
        markerColor: Int
    ): Bitmap? {
        val bubbleDrawable: Int = R.drawable.img_map_pin
        return buildLayeredMarker(
            MarkerLayer(
                drawable = ContextCompat.getDrawable(context, bubbleDrawable),
                color = markerColor
            ),
            MarkerLayer(
                drawable = icon,
                centerY = .35f,
                fillRatio = .47f
            )
        )
    }

    /**
     * mk_pin is rasterised at 70% of its intrinsic size. The icon sits at 30% of that canvas,
     * centred 53% across and 27% down.
     */
    fun buildMechanicBubbleMarker(
        context: Context,
        icon: Drawable?,
        markerColor: Int
    ): Bitmap? {
        val bubbleDrawable: Int = R.drawable.mk_pin
        return buildLayeredMarker(
            MarkerLayer(
                drawable = ContextCompat.getDrawable(context, bubbleDrawable),
                color = markerColor,
                fillRatio = 0.7f
            ),
            MarkerLayer(
                drawable = icon,
                centerY = .27f,
                centerX = .53f,
                fillRatio = 0.3f
            )
        )
    }

    /**
     * The icon is the first and only layer, so centreX and centreY are never read. Only fillRatio
     * 1f scales it, and a null icon returns null.
     */
    fun buildRepairShopBubbleMarker(
        icon: Drawable?,
    ): Bitmap? {
        return buildLayeredMarker(
            MarkerLayer(
                drawable = icon,
                centerY = .27f,
                centerX = .53f,
                fillRatio = 1f
            )
        )
    }

    /**
     * iconSize picks one of three bubble drawables. The main icon fills 76% and the tinted badge
     * 24%; both are centred 45% down, with the badge drawn over the icon.
     */
    private fun buildBubbleMarkerWithIcon(
        context: Context,
        icon: Drawable?,
        markerColor: Int,
        iconDrawableResId: Int,
        iconColor: Int,
        iconSize: IconSize
    ): Bitmap? {
        val bubbleDrawable: Int =
            when (iconSize) {
                IconSize.LARGE -> R.drawable.img_bubble_large
                IconSize.SMALL -> R.drawable.img_bubble_small
                IconSize.THUMB -> R.drawable.img_bubble_extra_small
            }
        return buildLayeredMarker(
            MarkerLayer(
                drawable = ContextCompat.getDrawable(context, bubbleDrawable),
                color = markerColor
            ),
            MarkerLayer(
                drawable = icon,
                centerY = .45f,
                fillRatio = .76f
            ),
            MarkerLayer(
                drawable = getTintedDrawable(context, iconDrawableResId, iconColor),
                centerY = .45f,
                fillRatio = .24f
            )
        )
    }

    /**
     * Returns null when there are no layers or the first layer has no drawable. Later layers with
     * a null drawable are just skipped. The first layer decides the bitmap size, and every later
     * layer is positioned relative to it.
     */
    private fun buildLayeredMarker(vararg layers: MarkerLayer): Bitmap? {
        if(layers.isEmpty())
            return null

        val background = layers[0]
        if(background.drawable == null)
            return null

        // On the first layer, fillRatio scales the output bitmap against the drawable's intrinsic
        // size. On later layers, it is a fraction of this bitmap.
        val bitmap = getBitmapFromDrawable(background.drawable, background.color, background.fillRatio)
        // A mutable copy is needed because Canvas rejects immutable bitmaps. The copy also keeps
        // the drawing off a BitmapDrawable's own bitmap.
        val bitmapCopy = bitmap.copy(bitmap.config, true)
        val canvas = Canvas(bitmapCopy)
        if(layers.size > 1)
            // Null drawables are filtered out before buildDrawable, so it never returns null here
            // and the !! holds. Drawing follows array order, so later layers end up on top.
            layers
                .drop(1)
                .filter { it.drawable != null }
                .map { it.buildDrawable(canvas) }
                .forEach { it!!.draw(canvas) }
        return bitmapCopy
    }

    /**
     * The tint is set on the drawable before it is rasterised. A BitmapDrawable's existing bitmap
     * is returned directly, so fillRatio only resizes drawables of other types.
     */
    private fun getBitmapFromDrawable(drawable: Drawable,@ColorInt colorInt: Int, fillRatio: Float = 1f): Bitmap {
        if(colorInt != Color.TRANSPARENT)
            DrawableCompat.setTint(drawable, colorInt)
        return if(drawable is BitmapDrawable)
            drawable.bitmap
        else {
            // A non-bitmap drawable is rendered at its intrinsic size times fillRatio, rounded. A
            // 24x24 px vector at 0.45 gives round(10.8) = 11 px square. Its intrinsic size must be
            // positive, because createBitmap rejects zero or negative dimensions.
            val wrappedDrawable = DrawableCompat.wrap(drawable).mutate()
            val bitmap = Bitmap.createBitmap(
                Math.round(wrappedDrawable.intrinsicWidth * fillRatio),
                Math.round(wrappedDrawable.intrinsicHeight * fillRatio),
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            wrappedDrawable.setBounds(0, 0, canvas.width, canvas.height)
            wrappedDrawable.draw(canvas)
            bitmap
        }
    }

    /**
     * Throws when the resource yields no drawable. colorFilter is applied as a tint colour and
     * skipped when it is TRANSPARENT. The bitmap keeps intrinsic size.
     */
    fun getBitmapFromDrawableRes(context: Context, drawableRes: Int, colorFilter: Int): Bitmap {
        val bitmapDrawable = ContextCompat.getDrawable(context, drawableRes)
        return getBitmapFromDrawable(bitmapDrawable!!, colorFilter)
    }

    /**
     * The !! throws for a missing resource. A TRANSPARENT iconColor leaves the drawable's own
     * colours.
     */
    private fun getTintedDrawable(context: Context, iconDrawableResId: Int, iconColor: Int): Drawable {
        val iconResDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, iconDrawableResId)!!)
        if(iconColor != Color.TRANSPARENT)
            DrawableCompat.setTint(iconResDrawable, iconColor)
        return iconResDrawable
    }
    //endregion BuildPresetRegion

    fun buildGasStationPinMarker(
        context: Context,
        markerColor: Int,
        text: String,
        selected: Boolean = false,
        mirrorMarker: Boolean = false
    ): Bitmap {
        // Stacks a filled bubble under an outline. When selected, both take markerColor and the
        // text is white. When unselected, a markerColor outline sits over a white fill with
        // statusOneColor text. A TRANSPARENT markerColor skips all tinting, but the text colour
        // still follows selected.
        val imageDrawableOutline =
            ContextCompat.getDrawable(context, R.drawable.ic_gas_station_bubble_outline_black_24dp)!!
                .run {
                    DrawableCompat.wrap(this)
                }
        val backgroundDrawable =
            ContextCompat.getDrawable(context, R.drawable.ic_gas_station_bubble_filled_black_24dp)!!
                .run {
                    DrawableCompat.wrap(this)
                }
        if(markerColor != Color.TRANSPARENT) {
            if(selected) {
                DrawableCompat.setTint(imageDrawableOutline, markerColor)
                DrawableCompat.setTint(backgroundDrawable, markerColor)
            }
            else {
                DrawableCompat.setTint(imageDrawableOutline, markerColor)
                DrawableCompat.setTint(backgroundDrawable, resolveColorRes(context, android.R.color.white))
            }
        }

        // Inflated without a parent, so its final size comes only from the EXACTLY specs in
        // convertViewtoBitmap, 50x50 dp here.
        val view = LayoutInflater.from(context).inflate(R.layout.view_map_gas_station_marker_text, null) as FrameLayout
        val infoTextView = view.findViewById<TextView>(R.id.txt_info)
        infoTextView.text = text
        infoTextView.setTextColor(if(selected) resolveColorRes(context, android.R.color.white) else resolveColorAttr(context, R.attr.statusOneColor)
        )
        view.findViewById<DynamicImageView>(R.id.img_background).setImageDrawable(backgroundDrawable)
        view.findViewById<DynamicImageView>(R.id.img_outline).setImageDrawable(imageDrawableOutline)
        // Mirroring flips img_container horizontally through scaleX -1 rather than using different
        // drawables.
        if(mirrorMarker) view.findViewById<View>(R.id.img_container).apply { scaleX = -1f }

        return convertViewtoBitmap(context, view, TEXT_PIN_WIDTH_DP.toFloat(), TEXT_PIN_HEIGHT_DP.toFloat())
    }

    fun buildGasStationPinMarkerV2(
        context: Context,
        markerColor: Int,
        text: String,
        mirrorMarker: Boolean = false
    ): Bitmap {
        val imageDrawableOutline =
            ContextCompat.getDrawable(context, R.drawable.ic_gas_station_bubble_outline_black_24dp)!!
                .run {
                    DrawableCompat.wrap(this)
                }
        val backgroundDrawable =
            ContextCompat.getDrawable(context, R.drawable.ic_gas_station_bubble_filled_black_24dp)!!
                .run {
                    DrawableCompat.wrap(this)
                }
        // The V2 pin always uses the unselected style: white fill, markerColor outline and
        // statusOneColor text, plus a point image tinted markerColor.
        val view =
            LayoutInflater.from(context).inflate(R.layout.view_map_gas_station_marker_text_v2,null) as LinearLayout
        val imagePoint = view.findViewById<ImageView>(R.id.point)
        val infoTextView = view.findViewById<TextView>(R.id.txt_info)
        infoTextView.text = text
        infoTextView.setTextColor(resolveColorAttr(context, R.attr.statusOneColor))
        if(markerColor != Color.TRANSPARENT) {
            DrawableCompat.setTint(imagePoint.drawable, markerColor)
            imagePoint.imageTintMode = PorterDuff.Mode.ADD
            DrawableCompat.setTint(imageDrawableOutline, markerColor)
            DrawableCompat.setTint(backgroundDrawable, resolveColorRes(context, android.R.color.white))
        }
        val backgroundImage = view.findViewById<DynamicImageView>(R.id.img_background)
        backgroundImage.setImageDrawable(backgroundDrawable)
        val outlineImage = view.findViewById<DynamicImageView>(R.id.img_outline)
        outlineImage.setImageDrawable(imageDrawableOutline)
        // For a mirrored pin, the point moves to the end of the LinearLayout. Its new params keep
        // only its width and height, so any margins or weight are not carried over. The background
        // and outline are flipped with scaleX -1, while the text view is not.
        if(mirrorMarker) {
            var pSize = imagePoint.layoutParams.width
            var hSize = imagePoint.layoutParams.height
            var pParams = LinearLayout.LayoutParams(pSize, hSize)
            pParams.gravity = Gravity.END
            imagePoint.layoutParams = pParams
            backgroundImage.scaleX = -1f
            outlineImage.scaleX = -1f
        }

        return convertViewtoBitmap(context, view, TEXT_PIN_WIDTH_DP.toFloat(), TEXT_PIN_HEIGHT_DP.toFloat())
    }

    fun buildGasStationSelectedPinMarkerV2(
        context: Context,
        markerColor: Int,
        text: String,
        mirrorMarker: Boolean = false
    ): Bitmap {
        // Selected V2: the filled bubble and the point both take markerColor, and the text is
        // always white. The canvas is 60x60 dp.
        val backgroundDrawable =
            ContextCompat.getDrawable(context, R.drawable.ic_gas_station_selected_bubble_filled)!!
                .run {
                    DrawableCompat.wrap(this)
                }
        val view =
            LayoutInflater.from(context).inflate(R.layout.view_map_gas_station_marker_text_selected_v2,null) as LinearLayout
        val imagePoint = view.findViewById<ImageView>(R.id.point)
        val infoTextView = view.findViewById<TextView>(R.id.txt_info)
        infoTextView.text = text
        infoTextView.setTextColor(resolveColorRes(context, android.R.color.white))
        if(markerColor != Color.TRANSPARENT) {
            DrawableCompat.setTint(backgroundDrawable, markerColor)
            DrawableCompat.setTint(imagePoint.drawable, markerColor)
        }
        val backgroundImage = view.findViewById<DynamicImageView>(R.id.img_background)
        backgroundImage.setImageDrawable(backgroundDrawable)
        if(mirrorMarker) {
            var pSize = imagePoint.layoutParams.width
            var hSize = imagePoint.layoutParams.height
            var pParams = LinearLayout.LayoutParams(pSize, hSize)
            pParams.gravity = Gravity.END
            imagePoint.layoutParams = pParams
            backgroundImage.scaleX = -1f
        }

        return convertViewtoBitmap(context, view, TEXT_PIN_SELECTED_WIDTH_DP.toFloat(), TEXT_PIN_SELECTED_HEIGHT_DP.toFloat())
    }

    /**
     * Unlike the V2 version, selected decides between markerColor and white for the fill. The
     * bitmap size is a fixed 75x75 dp instead of one of the constants.
     */
    fun buildGasStationSelectedPinMarker(
        context: Context,
        markerColor: Int,
        text: String,
        selected: Boolean = false,
        mirrorMarker: Boolean = false
    ): Bitmap {
        val backgroundDrawable =
            ContextCompat.getDrawable(context, R.drawable.ic_gas_station_selected_bubble_filled)!!
                .run {
                    DrawableCompat.wrap(this)
                }
        if(markerColor != Color.TRANSPARENT) {
            if(selected) {
                DrawableCompat.setTint(backgroundDrawable, markerColor)
            }
            else {
                DrawableCompat.setTint(backgroundDrawable, resolveColorRes(context, android.R.color.white))
            }
        }

        val view = LayoutInflater.from(context).inflate(R.layout.view_map_gas_station_marker_text_selected, null) as FrameLayout
        val infoTextView = view.findViewById<TextView>(R.id.txt_info)
        infoTextView.text = text
        infoTextView.setTextColor(if(selected) resolveColorRes(context, android.R.color.white) else resolveColorAttr(context, R.attr.statusOneColor)
        )
        view.findViewById<DynamicImageView>(R.id.img_background).setImageDrawable(backgroundDrawable)
        if(mirrorMarker) view.findViewById<View>(R.id.img_container).apply { scaleX = -1f }

        return convertViewtoBitmap(context, view, 75f, 75f)
    }

    /**
     * Measures the view at exactly the given dp sizes converted to pixels (truncated by toInt),
     * lays it out from the origin, and draws it into a new ARGB_8888 bitmap of the measured size.
     * The layout step gives child views their positions before draw.
     */
    private fun convertViewtoBitmap(
        context: Context,
        view: ViewGroup,
        width: Float,
        height: Float
    ): Bitmap {
        view.measure(
            View.MeasureSpec.makeMeasureSpec(
                UtilityViewUtils.dpToPx(context.resources, width).toInt(),
                View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(
                UtilityViewUtils.dpToPx(context.resources, height).toInt(),
                View.MeasureSpec.EXACTLY
            )
        )
        val viewWidth = view.measuredWidth
        val viewHeight = view.measuredHeight
        view.layout(0, 0, viewWidth, viewHeight)
        val viewBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(viewBitmap))

        return viewBitmap
    }

    /**
     * One marker layer. A TRANSPARENT color means no tint. centerX and centerY are fractions of
     * the canvas and are read only by buildDrawable. fillRatio means intrinsic scaling on the
     * first layer and a share of the canvas on later ones.
     */
    private class MarkerLayer(
        val drawable: Drawable?,
        val color: Int = Color.TRANSPARENT,
        private val centerX: Float = .5f,
        private val centerY: Float = .5f,
        val fillRatio: Float = 1f
    ) {
        internal fun buildDrawable(canvas: Canvas): Drawable? {
            if(drawable == null)
                return null
            // The tint is applied to this drawable instance itself, so reusing an instance across
            // layers carries the tint along.
            if(color != Color.TRANSPARENT)
                DrawableCompat.setTint(drawable, color)
            var centerXPx = (canvas.width * centerX).toInt()
            var centerYPx = (canvas.height * centerY).toInt()
            val width = canvas.width
            val height = canvas.height
            // Whichever of the drawable's sides is longer gets ratio 1, and the other gets its
            // proportion. A 48x24 drawable gives ratioX 1 and ratioY 0.5. A square drawable gives
            // 1 for both, because neither strict comparison holds.
            val ratioX = if (drawable.intrinsicWidth > drawable.intrinsicHeight) 1f else drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight.toFloat()
            val ratioY = if (drawable.intrinsicWidth < drawable.intrinsicHeight) 1f else drawable.intrinsicHeight.toFloat() / drawable.intrinsicWidth.toFloat()

            // A wider drawable measures against the canvas width, and a square or taller one
            // against the canvas height.
            val basicLength = if(ratioX > ratioY) width.toFloat() else height.toFloat()
            // These are half-sizes, truncated before halving. On a 100x120 canvas at fill 0.5, a
            // 48x24 drawable gets half-width 25 and half-height 12 (25/2 in integer division),
            // which gives bounds 25..75 by 48..72.
            val effectiveWidth = (basicLength * fillRatio * ratioX).toInt() / 2
            val effectiveHeight = (basicLength * fillRatio * ratioY).toInt() / 2

            // keep the drawable inside the canvas
            if(centerXPx - effectiveWidth < 0) centerXPx = effectiveWidth
            else if (centerXPx + effectiveWidth > width) centerXPx = width - effectiveWidth
            if(centerYPx - effectiveHeight < 0) centerYPx = effectiveHeight
            else if (centerYPx + effectiveHeight > height) centerYPx = height - effectiveHeight

            // When a half-size is larger than half the canvas (fill above 1), the clamp can only
            // satisfy one edge. At 130% on 100 px with centre 75, the clamp moves it to 35, giving
            // bounds -30..100: the layer reaches the right edge and hangs over the left.
            drawable.setBounds(
                centerXPx - effectiveWidth,
                centerYPx - effectiveHeight,
                centerXPx + effectiveWidth,
                centerYPx + effectiveHeight
            )
            return drawable
        }
    }

    /**
     * Only buildBubbleMarkerWithIcon branches on this value, choosing a large, small or
     * extra-small bubble drawable.
     */
    enum class IconSize {
        LARGE,
        SMALL,
        THUMB
    }

    /**
     * Each constant supplies its icon drawable. The colour fields are the same for every constant
     * and hold colour resource ids, read through getColor or resolveColorRes by the trip event
     * builders.
     */
    enum class EventIcon(val drawableResId: Int) {
        ACCEL(R.drawable.ic_rapid_accel),
        BRAKE(R.drawable.ic_harsh_brakes),
        CORNERING(R.drawable.ic_cornering),
        SPEEDING(R.drawable.ic_spd_over_time),
        IDLE(R.drawable.ic_idling);

        val bubbleFillColor: Int = R.color.infraction_color
        val bubbleTextColor: Int = android.R.color.white
        val pinFillColor: Int = bubbleFillColor

        val altBubbleFillColor: Int = android.R.color.white
        val altBubbleTextColor: Int = R.color.event_unselected_icon
        /**
         * This is a theme attribute id, not a colour. getAlternativePinColor resolves it, for the
         * given context, to the resource id that is passed on as a colour resource.
         */
        val altPinFillColorAttr: Int = R.attr.colorPrimary

        fun getAlternativePinColor(context: Context) : Int {
            return resolveColorAttrToRes(context, altPinFillColorAttr)
        }
    }
    
    /**
     * Default share of the canvas taken by the icon in circle and bubble markers.
     */
    private const val ICON_FILL_RATIO_DEFAULT: Float = 0.76f
    /**
     * Canvas sizes in dp for the unselected and V2 selected text pins, converted to pixels in
     * convertViewtoBitmap.
     */
    private const val TEXT_PIN_HEIGHT_DP: Int = 50
    private const val TEXT_PIN_WIDTH_DP: Int = 50
    private const val TEXT_PIN_SELECTED_HEIGHT_DP: Int = 60
    private const val TEXT_PIN_SELECTED_WIDTH_DP: Int = 60
}
