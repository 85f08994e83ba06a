/*
 * Draws markers and route polylines on a GoogleMap and records them in the shared GoogleMapCache:
 * features grouped by source name, bitmaps keyed by image id, and one polyline per source name. A
 * cached marker starts with a default icon. updateMapMarker restyles it either when it is created,
 * if its image is already cached, or later when addBitmap supplies that image. Selection state is
 * kept on the features themselves. setFeatures draws markers that are not recorded in the cache.
 */
package io.moj.motion.base.extention

import android.content.Context
import android.graphics.Bitmap

import androidx.core.content.ContextCompat

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.RoundCap
import com.google.maps.android.PolyUtil

import io.moj.mobile.module.utility.android.extension.resolveColorAttr
import io.moj.mobile.module.utility.android.image.toBitmapDescriptor
import io.moj.motion.base.R
import io.moj.motion.base.core.shared.MojioFeature
import io.moj.motion.base.core.shared.ZPosition

fun GoogleMap.addBitmap(id: String, bitmap: Bitmap?) {
    // A null bitmap is ignored, leaving the cache and markers unchanged.
    bitmap ?: return

    // The bitmap is cached first, so features added later by setSourceFeatures find it. Then every
    // cached feature in any source whose imageId matches is refreshed.
    GoogleMapCache.imageCache[id] = bitmap

    for ((_, features) in GoogleMapCache.featureCache) {
        for (feature in features) {
            if (feature.imageId == id) {
                feature.updateMapMarker()
            }
        }
    }
}

fun GoogleMap.deselectAllMarkers(vararg sourceNames: String) {
    // Only the listed sources are touched. Unknown source names yield an empty list through
    // orEmpty.
    for (sourceName in sourceNames) {
        for (feature in GoogleMapCache.featureCache[sourceName].orEmpty()) {
            if (feature.selected) {
                feature.selected = false
            }
        }
    }
}

/**
 * Selects the feature whose map marker matches [marker] and deselects the feature with [assetIdToDeselect].
 * Returns the newly selected feature, or null if no feature matches the marker.
 *
 * @param marker New marker to be selected.
 * @param assetIdToDeselect  Asset Id to deselect if found.
 */
fun GoogleMap.onMarkerSelected(
    marker: Marker?,
    assetIdToDeselect: String?,
    vararg sourceNames: String,
): MojioFeature? {
    var newSelectedMarker: MojioFeature? = null
    var existingSelectedMarker: MojioFeature? = null

    if (marker != null) {
        for (sourceName in sourceNames) {
            val features = GoogleMapCache.featureCache[sourceName].orEmpty()

            features.forEach { feature ->
                if (feature.googleMapMarker == marker) {
                    newSelectedMarker = feature
                } else {
                    if (feature.assetId == assetIdToDeselect) {
                        existingSelectedMarker = feature
                    }
                }
            }
        }

        // If the marker matches no cached feature, nothing changes and the previous selection
        // stays. A null marker also returns null.
        if (newSelectedMarker != null) {
            newSelectedMarker?.selected = true
            existingSelectedMarker?.selected = false
        }
    }
    return newSelectedMarker
}

fun GoogleMap.setSourcePolyline(
    sourceName: String,
    polyline: String? = null,
    context: Context? = null,
    removePrevious: Boolean = true,
) {
    // With removePrevious false, the old polyline stays drawn. Its cache entry is overwritten
    // below, so these helpers can no longer remove it.
    if (removePrevious) {
        GoogleMapCache.polylineCache[sourceName]?.remove()
    }

    // A null polyline only clears the source's route.
    if (polyline != null) {
        // Decodes the encoded path into points. Without a context, the colour falls back to 0 and
        // the width to 4.
        val options = PolylineOptions()
            .addAll(PolyUtil.decode(polyline))
            .color(context?.resolveColorAttr(R.attr.accentThreeColor) ?: 0)
            .zIndex(ZPosition.ROUTE.z)

        val routePolyline = addPolyline(
            options
                .width(context?.resources?.getInteger(R.integer.trip_route_polyline_width)?.toFloat() ?: 4f)
                .startCap(RoundCap())
                .endCap(RoundCap())
                .jointType(JointType.ROUND)
        )
        GoogleMapCache.polylineCache[sourceName] = routePolyline
    }
}

fun GoogleMap.setSpeedingPolyline(
    sourceName: String,
    polyline: String? = null,
    context: Context? = null,
    removePrevious: Boolean = true,
) {
    if (removePrevious) {
        GoogleMapCache.polylineCache[sourceName]?.remove()
    }

    if (polyline != null) {
        // Unlike setSourcePolyline, this needs a non-null context whenever polyline is non-null.
        // The colour is fixed red, and the line is drawn at the EVENTS z-level.
        val options = PolylineOptions()
            .addAll(PolyUtil.decode(polyline))
            .color(ContextCompat.getColor(context!!, R.color.red))
            .zIndex(ZPosition.EVENTS.z)

        val polyline = addPolyline(
            options
                .width(context.resources?.getInteger(R.integer.trip_route_polyline_width)?.toFloat() ?: 4f)
                .startCap(RoundCap())
                .endCap(RoundCap())
                .jointType(JointType.ROUND)
        )
        GoogleMapCache.polylineCache[sourceName] = polyline
    }
}

fun GoogleMap.setSourceFeatures(
    sourceName: String,
    features: List<MojioFeature> = emptyList(),
) {
    val featureCacheMarkers = GoogleMapCache.featureCache[sourceName]

    // The source's old markers are taken off the map before its list is cleared and refilled.
    // Passing an empty list therefore removes all of that source's markers.
    if (featureCacheMarkers != null) {
        for (feature in featureCacheMarkers) {
            feature.googleMapMarker?.remove()
        }
    } else {
        // The list is created on first use so the adds below have a target.
        GoogleMapCache.featureCache[sourceName] = mutableListOf()
    }

    GoogleMapCache.featureCache[sourceName]?.clear()

    for (feature in features) {
        // Each marker starts with the DEFAULT_POINT_IMAGE bitmap, or the map's default icon if
        // that image isn't cached. It is restyled here only if its own image is already cached;
        // otherwise addBitmap restyles it later.
        val options = MarkerOptions()
            .position(feature.latLng)
            .icon(GoogleMapCache.imageCache["DEFAULT_POINT_IMAGE"]?.toBitmapDescriptor())

        feature.googleMapMarker = addMarker(options)

        if (GoogleMapCache.imageCache[feature.imageId] != null) {
            feature.updateMapMarker()
        }

        GoogleMapCache.featureCache[sourceName]?.add(feature)
    }
}

fun GoogleMap.setSourceFeature(sourceName: String, feature: MojioFeature) {
    setSourceFeatures(sourceName, listOf(feature))
}

/**
 * Markers get the given bitmap, anchor and rotation directly. They are not stored in
 * GoogleMapCache or on the feature, so removeFeature and setSourceFeatures leave them on the map.
 */
fun GoogleMap.setFeatures(
    features: List<MojioFeature> = emptyList(),
    bitmap: Bitmap,
) {
    for (feature in features) {
        addMarker(MarkerOptions()
            .position(feature.latLng)
            .icon(bitmap.toBitmapDescriptor())
            .anchor(feature.anchorPos.x, feature.anchorPos.y)
            .rotation(feature.rotation))
    }
}

fun GoogleMap.setFeature(feature: MojioFeature, bitmap: Bitmap) {
    setFeatures(listOf(feature), bitmap)
}

fun GoogleMap.removeFeature(sourceName: String, feature: MojioFeature) {
    // The marker is removed only when the feature was found in that source's list by equals. A
    // feature absent from the cache keeps its marker.
    if (GoogleMapCache.featureCache[sourceName]?.remove(feature) == true) {
        feature.googleMapMarker?.remove()
    }
}

fun GoogleMap.removeFeatures(sourceName: String, features: List<MojioFeature>) {
    // Each feature is handled on its own, so features missing from the source's list are skipped
    // while the others are removed.
    for (feature in features) {
        if (GoogleMapCache.featureCache[sourceName]?.remove(feature) == true) {
            feature.googleMapMarker?.remove()
        }
    }
}
