/*
 * Renders one card of the shop pager, chosen by the PhotoMapCard subtype in the arguments. A
 * PhotoURL card is a transformed image loaded by Picasso. A MapLocation card is a MapView with one
 * marker, an optional address and an optional tap that opens a maps app. MapView needs its host's
 * lifecycle forwarded, so the fragment keeps it in mapView and passes each lifecycle event to it.
 * Photo cards leave mapView null, and those calls are skipped.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.repairpal.details

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.squareup.picasso.Picasso
import io.moj.mobile.android.motion.R
import org.koin.android.ext.android.get

/**
 * One page of [PhotoMapCardsPagerAdapter].
 */
class PhotoMapCardFragment : Fragment() {

    /**
     * Set only for map cards, and cleared in onDestroyView so no lifecycle call reaches a
     * destroyed map.
     */
    private var mapView: MapView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The card is required; newInstance always stores one. The when has no else branch because
        // PhotoMapCard is sealed.
        return when (val card = requireArguments().getParcelable<PhotoMapCard>(ARG_CARD)!!) {
            is PhotoURL -> inflater.inflate(R.layout.item_photo_card, container, false).apply {
                val image = findViewById<ImageView>(R.id.img_photo)
                // The transforms apply to the ImageView, so they move and turn the cropped image
                // inside the card's bounds.
                image.scaleX = card.scale
                image.scaleY = card.scale
                image.translationX = card.translationX
                image.translationY = card.translationY
                image.rotation = card.rotation
                // fit and centerCrop size the download to the view and fill it, cropping any
                // overflow.
                get<Picasso>().load(card.url).fit().centerCrop().into(image)
            }
            is MapLocation -> inflater.inflate(R.layout.item_map_card, container, false).apply {
                findViewById<TextView>(R.id.txt_address).apply {
                    text = card.address
                    // The address shows only when the card asks for it and one exists; otherwise
                    // the view is hidden.
                    visibility = if (card.showAddress && card.address != null) View.VISIBLE else View.GONE
                }
                val map = findViewById<MapView>(R.id.map_card)
                mapView = map
                // MapView must receive onCreate before getMapAsync and the later lifecycle calls.
                map.onCreate(savedInstanceState)
                map.getMapAsync { googleMap ->
                    MapsInitializer.initialize(requireContext().applicationContext)
                    // Gestures and the map toolbar are off, so the map stays a fixed preview and
                    // only the optional tap below reacts.
                    googleMap.uiSettings.setAllGesturesEnabled(false)
                    googleMap.uiSettings.isMapToolbarEnabled = false
                    val options = MarkerOptions().position(card.latLng)
                    // Without a bitmap the default marker is used.
                    card.marker?.let { options.icon(BitmapDescriptorFactory.fromBitmap(it)) }
                    googleMap.addMarker(options)
                    // Zoom 14 centres on the place at street level.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(card.latLng, MAP_ZOOM))
                    if (card.openMapsOnClick) {
                        googleMap.setOnMapClickListener {
                            // The address is preferred as the query. Without one, the coordinates
                            // are used, e.g. "49.28,-123.12".
                            val query = card.address ?: "${card.latLng.latitude},${card.latLng.longitude}"
                            // The geo URI with 0,0 and a q parameter asks a maps app to search for
                            // the encoded query.
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(query))))
                        }
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        // Map pause and stop run before the fragment's own, mirroring the start order.
        mapView?.onPause()
        super.onPause()
    }

    override fun onStop() {
        mapView?.onStop()
        super.onStop()
    }

    override fun onDestroyView() {
        // The map is destroyed with the view, since it was created in onCreateView.
        mapView?.onDestroy()
        mapView = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_CARD = "ARG_CARD"
        /**
         * Camera zoom level used for every map card.
         */
        private const val MAP_ZOOM = 14f

        fun newInstance(card: PhotoMapCard) = PhotoMapCardFragment().apply {
            arguments = Bundle().apply { putParcelable(ARG_CARD, card) }
        }
    }
}
