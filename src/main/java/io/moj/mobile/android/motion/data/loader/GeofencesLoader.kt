/*
 * Loads every stored geofence and, when the geofence sound settings record exists, sets each
 * geofence's notification sound to the sound stored for its id before returning the list. Both
 * URIs given to the base loader lead back into this same load, so a change to either kind of data
 * is applied through the same merge.
 */
package io.moj.mobile.android.motion.data.loader

import android.content.Context
import com.google.gson.Gson
import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.data.model.Geofence
import io.moj.mobile.android.motion.data.model.Storage
import io.moj.mobile.android.motion.data.util.ContentUri
import io.moj.mobile.android.motion.util.NotificationUtils
import nl.qbusict.cupboard.ProviderCompartment
import org.koin.android.ext.android.getKoin

class GeofencesLoader(context: Context) : AbstractLoader<List<Geofence>>(
        context,
        // Reload on changes to geofences and to the stored geofence sound settings
        *arrayOf(ContentUri.forEntity(Geofence::class.java), ContentUri.forEntityItem(Storage::class.java, "Motion.Sound.Geofences"))
) {
    override fun loadInBackground(): List<Geofence> {
        // The cupboard compartment is fetched from the Koin root scope on each load rather than
        // kept by the loader.
        val compartment: ProviderCompartment = (context.applicationContext as App).getKoin()._scopeRegistry.rootScope.get()

        val geofenceList = compartment.query(ContentUri.forEntity(Geofence::class.java), Geofence::class.java).list()

        val storage = compartment.get(ContentUri.forEntityItem(Storage::class.java, "Motion.Sound.Geofences"), Storage::class.java)

        // Without a settings record the geofences keep the sound they were stored with; with one,
        // every geofence must have a non-null notification or the !! throws.
        geofenceList?.forEach {geofence ->
            if (storage != null) {

                // The settings JSON is parsed again for each geofence, and the geofence id is the
                // lookup key.
                val sound = NotificationUtils.getGeofenceSound(NotificationUtils.getGeofenceSoundMap(Gson(), storage.value), geofence.id)

                geofence.notification!!.sound = sound.sound

            }

        }

        return geofenceList
    }
}
