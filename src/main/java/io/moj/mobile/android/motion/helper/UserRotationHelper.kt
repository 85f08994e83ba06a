package io.moj.mobile.android.motion.helper

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

import io.moj.motion.base.util.LocalTimeUtils

/**
 * Tracks the compass direction when the user rotates or is viewing a map or satellite view.
 * Call [resume] and [pause] from the lifecycle of the host screen.
 */
class UserRotationHelper(val context: Context, private val listener: OnUserRotationListener?) {
    private var geomagnetic: FloatArray? = null
    private var gravity: FloatArray? = null
    private var lastSensorTimestamp: Long = 0
    private val sensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val accelerometer: Sensor?
    private val magnetometer: Sensor?

    /**
     * Register this against the lifecycle changes of your [Activity] or [Fragment].
     */
    fun resume() {
        // A heading is produced only once both sensors have reported at least once.
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI)
        sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_UI)
    }

    /**
     * Register this against the lifecycle changes of your [Activity] or [Fragment].
     */
    fun pause() {
        // Pair with resume so the listener does not keep both sensors running while the screen is
        // paused.
        sensorManager.unregisterListener(sensorListener, accelerometer)
        sensorManager.unregisterListener(sensorListener, magnetometer)
    }

    interface OnUserRotationListener {
        /**
         * @param rotationInDegrees 0->360 in degrees if the user was changing direction. Angular only based on
         * compass tracking measured with 0 true north. This is not location based like [GpsStatus]
         */
        fun onUserRotated(rotationInDegrees: Float)
    }

    private val sensorListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                // Copied because the framework may reuse the event's values array.
                gravity = event.values.copyOf()
            }
            if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
                geomagnetic = event.values.copyOf()
            }
            if (gravity != null && geomagnetic != null) {
                val r = FloatArray(9)
                val i = FloatArray(9)
                // Returns false when no matrix can be computed, e.g. in free fall; the event is
                // then skipped.
                if (SensorManager.getRotationMatrix(r, i, gravity, geomagnetic)) {
                    // Use the accelerometer and magnetometer to determine the direction of gravity and the geomagnetic field, respectively.
                    val orientation = FloatArray(3)
                    SensorManager.getOrientation(r, orientation)
                    // Maps the azimuth from -180..180 to 0..360, e.g. -90 gives 270 and 90 gives
                    // 450 % 360 = 90.
                    val rotationInDegrees = ((Math.toDegrees(orientation[0].toDouble()) + 360).toFloat() % 360)
                    val currentTime = LocalTimeUtils.getCurrentLocalTime(context)
                    // At most one callback per SENSOR_THROTTLE (200) in getCurrentLocalTime's
                    // units; the heading is still computed for every event.
                    if (currentTime > lastSensorTimestamp + SENSOR_THROTTLE) {
                        lastSensorTimestamp = currentTime
                        listener?.onUserRotated(rotationInDegrees)
                    }
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }

    companion object {
        private const val SENSOR_THROTTLE = 200L
    }

    /**
     * Runs after sensorManager is set, since property initializers and init blocks run in textual
     * order.
     */
    init {
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
    }
}
